/*
 * Routes click events by numeric id to LoggingManager, taking the screen, category and action
 * strings from the NCLICKS_TABLE row that the id selects. The four-argument overload picks the id
 * for the current editor type before delegating. The class also holds helpers that build nClicks
 * URLs and the user-agent and referer strings that NHNService returns.
 */
package com.quatenix.office.nhn;

import com.quatenix.office.Logger;
import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.utils.ConfigUtil;

class NHNnClicks implements NHNConstants, INClicks {

	static void test1() {
		NHNService.DEBUG("TEST:NHNnClicks.getAppInfo:[" + getAppInfo() + "]");
	}

	static void test2() {
	}

	static void sendNClicks(int id) {
		// NCS and QuatenixAll builds send nothing. Other builds report through LoggingManager, not
		// through an nClicks URL.
		if (ConfigUtil.isNCS()) {
			Logger.d("[NCLICKS] Do not send nClicks in NCS Ver.");
		} else if (!ConfigUtil.isQuatenixAll()) {
			LoggingManager.onUserAction(getScreen(id), getCategory(id),
					getAction(id));
		}
	}

	/**
	 * Type 1 takes word, 2 slide and 3 cell; for example, type 2 with slide 17 sends id 17. Any
	 * other type, or a zero id, sends nothing.
	 */
	static void sendNClicks(int type, int word, int slide, int cell) {
		int id;

		switch (type) {
			case 1:
				id = word;
				break;
			case 2:
				id = slide;
				break;
			case 3:
				id = cell;
				break;
			default:
				id = 0;
				break;
		}

		if (id != 0) {
			sendNClicks(id);
		}
	}

	private static String getIDString(int id) {
		return getString(id, 0);
	}

	private static String getClickCode(int id) {
		return getString(id, 1);
	}

	/**
	 * Reads the same column as getClickCode.
	 */
	private static String getScreen(int id) {
		return getString(id, 1);
	}
	
	private static String getCategory(int id) {
		return getString(id, 2);
	}
	
	private static String getAction(int id) {
		return getString(id, 3);
	}

	private static String getNSC() {
		return (ConfigUtil.isNaver() ? NCLICKS_NCS_FOR_NAVER
				: (ConfigUtil.isWorks() ? NCLICKS_NCS_FOR_WORKS
						: (ConfigUtil.isNCS() ? NCLICKS_NCS_FOR_NCS
								: null)));
	}

	/**
	 * Ids outside the table, negative ones included, return null instead of throwing.
	 */
	private static String getString(int id, int index) {
		if (id >= 0 && id < NCLICKS_TABLE.length) {
			return NCLICKS_TABLE[id][index];
		} else {
			return null;
		}
	}

	private static String getNClicksURL(String nsc, String clickCode) {
		return getNClicksURL(nsc, clickCode, null, "0", null, "about:blank");
	}

	private static String getNClicksURL(String nsc, String clickCode,
			String rank /* r */, String redirect /* m */, String id /* i */,
			String url /* u */) {
		String nURL = null;

		nURL = String.format(USE_TEST_SERVER ? NCLICKS_TEST_URL : NCLICKS_URL,
				clickCode, nsc);

		if (rank != null)
			nURL += ("&" + "r" + "=" + rank);

		if (id != null)
			nURL += ("&" + "i" + "=" + id);

		if (redirect != null)
			nURL += ("&" + "m" + "=" + redirect);

		if (url != null)
			nURL += ("&" + "u" + "=" + NHNService.getEncodedURL(url));

		return nURL;
	}

	/**
	 * Fills "id/version(os;device)" with the application ID, version, OS and device information.
	 */
	static final String getAppInfo() {
		return String.format(NCLICKS_APP_FORMAT, ApplicationInfo
				.getApplicationID(), ApplicationInfo.getApplicationVersion(),
				ApplicationInfo.getOSInformation(), ApplicationInfo
						.getDeviceInformation());
	}

	static final String getReferer() {
		return NCLICKS_CLIENT;
	}
}
