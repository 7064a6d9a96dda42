/*
 * Builds the LCS log URL and the nApps user-agent string, then queues an LCS request that carries
 * both.
 */
package com.quatenix.office.nhn;

class NHNLCS implements NHNConstants {

	static final void test1() {
		NHNService.DEBUG("TEST:NHNLCS.getLCSUrl:[" + getLCSUrl(null, null)
				+ "]");
	}

	static final void test2() {
		NHNService.DEBUG("TEST:NHNLCS.getAppInfo:[" + getAppInfo() + "]");
	}

	static void sendLCS(String du, String ni) {
		String lcsURL = getLCSUrl(du, ni);
		NHNService.DEBUG("NHNLCS.sendLCS() lcsURL : [" + lcsURL
				+ "], appInfo : [" + getAppInfo() + "]");

		HttpRequestSender.sendLCSRequest(lcsURL, getAppInfo());
	}

	private static final String getLCSUrl(String du, String ni) {
		String encodedURL = NHNService.getEncodedURL(LCS_CLIENT);
		if (du != null)
			encodedURL += ("&du=" + du);
		if (ni != null)
			encodedURL += ("&ni=" + ni);

		String res = String.format((USE_TEST_SERVER == true) ? LCS_TEST_URL
				: LCS_URL, encodedURL);
		NHNService.DEBUG("LCS_URL:\"" + res + "\"");

		return res;
	}

	/**
	 * Fills "nApps (%s; %s; %s; %s)" in this order: OS, device, application ID, version.
	 */
	static final String getAppInfo() {
		return String.format(LCS_NAPPS_FORMAT, ApplicationInfo
				.getOSInformation(), ApplicationInfo.getDeviceInformation(),
				ApplicationInfo.getApplicationID(), ApplicationInfo
						.getApplicationVersion());
	}
}
