package com.quatenix.office.nhn;

import android.content.Context;

import com.nhncorp.nelo2.android.NeloLog;
import com.quatenix.office.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Public entry point that forwards to the package's NELO, LCS, nClicks and conversion-log helpers.
 */
public class NHNService implements NHNConstants, INClicks {

	/*
	 * NELO 사용 여부 반환함
	 */
	private static final boolean isNELOEnabled() {
		return ENABLE_NELO;
	}

	/*
	 * 디버그 log 출력함
	 */
	static final void DEBUG(String msg) {
		if (IS_DEBUG)
			Logger.d("[NELO]:" + msg);
	}

	/*
	 * NELO Service 초기화
	 */
	public static void initNELO(Context context) {
		// ApplicationInfo is set up first because the version and the test calls below read from
		// it.
		ApplicationInfo.init(context);

		String appID = (USE_TEST_SERVER == true) ? NELO_TEST_PRJ_ID
				: NELO_PRJ_ID;
		String appVer = ApplicationInfo.getApplicationVersion();

		DEBUG("NeloLog.init(" + NELO_SERVER_ADDRESS + "," + NELO_SERVER_PORT
				+ "," + appID + "," + appVer + ")");

		if (isNELOEnabled()) {
			NeloLog.init(context, NELO_SERVER_ADDRESS, NELO_SERVER_PORT, appID,
					appVer);
		} else {
			DEBUG("NeloLog.init() : NELO Logging Disabled !!!");
		}

		// These only write debug lines built from the LCS and nClicks formats.
		NHNLCS.test1();
		NHNLCS.test2();
		NHNnClicks.test1();
		NHNnClicks.test2();
	}

	private static boolean isAlNum(char chr) {
		if (chr >= '0' && chr <= '9')
			return true;

		if (chr >= 'a' && chr <= 'z')
			return true;

		if (chr >= 'A' && chr <= 'Z')
			return true;

		return false;
	}

	/*
	 * 문서 이름으로 NELO 로그 남기기
	 */
	public static void setDocumentName(String name) {
		DEBUG("NeloLog.putCustomMessage(" + NELO_CUSTOM_KEY + "," + name + ")");

		if (isNELOEnabled()) {
			NeloLog.putCustomMessage(NELO_CUSTOM_KEY, name);
		}
	}

	/*
	 * NELO 로그 지우기
	 */
	public static void clearDocumentName() {
		DEBUG("NeloLog.clearCustomMessage()");

		if (isNELOEnabled()) {
			NeloLog.clearCustomMessage();
		}
	}

	/*
	 * NELO log에 user id 설정
	 */
	public static void setUserID(String userID) {
		DEBUG("NeloLog.setUserID(" + userID + ")");

		if (isNELOEnabled()) {
			NeloLog.setUserID(userID);
		}
	}

	/*
	 * LCS, nClicks 관련 함수들 *
	 */

	/*
	 * 지정된 문자열 URL Encoding 후 반환함
	 */
	static final String getEncodedURL(String url) {
		// Form encoding: spaces become '+' and ':' and '/' become %3A and %2F. Returns null if the
		// encoding is rejected.
		String encodedURL = null;

		try {
			encodedURL = URLEncoder.encode(url, URL_ENCODING);
		} catch (final UnsupportedEncodingException e) {
			DEBUG("NHNService.getEncodedURL : throws UnsupportedEncodingException");
			e.printStackTrace();
		}

		return encodedURL;
	}

	/*
	 * nClicks 전송 함수
	 */
	public static void sendNClicks(int id) {
		NHNnClicks.sendNClicks(id);
	}

	/*
	 * nClicks 전송 함수(통합)
	 */
	public static void sendNClicks(int type, int word, int slide, int cell) {
		NHNnClicks.sendNClicks(type, word, slide, cell);
	}

	/*
	 * Unique Device ID 반환함
	 */
	private static String getUniqueDeviceId(Context context) {
		return NHNClickLog.getUniqueDeviceId(context);
	}

	/*
	 * Conv Log 전송 함수
	 */
	public static void sendConvLog(Context context, boolean isImport,
			boolean isSuccess, String format, int errorCode) {
		// The device id can be null, and then the conv log leaves out userId.
		String deviceID = getUniqueDeviceId(context);
		NHNConvLog.sendConvLog(deviceID, isImport, isSuccess, format, errorCode);
	}

	/*
	 * LCS UserAgent 반환 함수
	 */
	public static String getLCSUserAgent() {
		return NHNLCS.getAppInfo();
	}

	/*
	 * LCS b쿠키 반환 함수
	 */
	public static String getLCSBCookie() {
		return HttpRequestSender.getLCSBCookie();
	}

	/*
	 * nClicks UserAgent 반환 함수
	 */
	public static String getNClicksUserAgent() {
		return NHNnClicks.getAppInfo();
	}

	/*
	 * nClicks Referer 반환 함수
	 */
	public static String getNClicksReferer() {
		return NHNnClicks.getReferer();
	}
}
