/*
 * Builds a conversion-log GET URL from the import/export direction, success, document type and
 * error code, and hands it to HttpRequestSender with no headers.
 */
package com.quatenix.office.nhn;

import com.quatenix.office.utils.ConfigUtil;

class NHNConvLog implements NHNConstants {

	static void sendConvLog(String deviceID, boolean isImport,
			boolean isSuccess, String format, int errorCode) {
		// Nothing is sent in the QuatenixAll configuration.
		if (!ConfigUtil.isQuatenixAll()) {
			String url = getConvLogURL(deviceID, isImport, isSuccess, format,
					errorCode);
			NHNService.DEBUG("NHNConvLog.sendConvLog() url : [" + url + "]");
			HttpRequestSender.sendHTTPRequest(url);
		}
	}

	private static String getConvLogURL(String deviceID, boolean isImport,
			boolean isSuccess, String format, int errorCode) {
		String type = isImport ? "import" : "export";
		String success = isSuccess ? "true" : "false";
		// An error code of 0 means no failure, so failureType is left out of the URL.
		String error = (errorCode == 0) ? (null) : ("" + errorCode);

		return getConvLogURL(deviceID, type, success, format, error);
	}

	private static String getConvLogURL(String deviceID, String type,
			String success, String format, String errorCode) {
		String url = null;
		url = String.format(CONV_LOG_URL, USE_TEST_SERVER ? CONV_LOG_TEST_SERVER
				: CONV_LOG_SERVER);

		if (deviceID != null)
			url += ("userId" + "=" + deviceID);

		if (type != null)
			url += ("&" + "type" + "=" + type);

		if (success != null)
			url += ("&" + "success" + "=" + success);

		if (format != null)
			url += ("&" + "docType" + "=" + format);

		if (errorCode != null)
			url += ("&" + "failureType" + "=" + errorCode);

		return url;
	}
}
