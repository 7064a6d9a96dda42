package com.quatenix.office.nhn;

import android.content.Context;
import android.os.Build;

import com.nhncorp.nstatlog.ClientInfo;

/**
 * The app and device fields of the LCS and nClicks formats. init reads the device facts once,
 * through the ClientInfo that the usage-logging client sends as well.
 */
public class ApplicationInfo implements NHNConstants {

	private static ClientInfo clientInfo;

	public static void init(Context context) {
		clientInfo = new ClientInfo(APPLICATION_ID, context.getApplicationContext());
	}

	/**
	 * e.g. "Android 9".
	 */
	public static String getOSInformation() {
		return OS_VERSION_PREFIX + " " + Build.VERSION.RELEASE;
	}

	/**
	 * The maker and model, e.g. "samsung SM-G930F".
	 */
	public static String getDeviceInformation() {
		return clientInfo.getDeviceModel();
	}

	public static String getApplicationID() {
		return APPLICATION_ID;
	}

	/**
	 * The installed package's version name.
	 */
	public static String getApplicationVersion() {
		return clientInfo.getAppVersion();
	}
}
