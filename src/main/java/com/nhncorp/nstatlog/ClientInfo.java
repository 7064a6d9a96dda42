/*
 * Collects device and app details once, at construction, into fields that are exposed only through
 * getters: app label, hashed device identifier, app version, OS release, maker and model, screen
 * size in pixels and network operator name. The device identifier comes from the telephony id when
 * allowed, otherwise from the secure Android id, and is then MD5-hashed. The no-argument
 * constructor leaves every field null.
 */
package com.nhncorp.nstatlog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ClientInfo {

	private static final String TAG = "ClientInfo";
	
	private static final int DEVICE_ID_LENGTH = 16; 
	private static final String DEVICE_ID_BY_EMULATOR = "000000000000000";
	private static final String DEVICE_ID_BY_BUG = "9774d56d682e549c";

	private String appName;
	private String deviceId;
	private String appVersion;
	private String osVersion;
	private String deviceModel;
	private String resolution;
    private String networkOperatorName;


	public ClientInfo() {
		
	}
	
	public ClientInfo(Context context) {
		this(findAppName(context), context);
	}
	
	public ClientInfo(String appName, Context context) {

		this.appName = appName;
		// getUniqueDeviceId is protected and called from this constructor, so a subclass override
		// runs before the subclass's own fields are initialized.
		this.deviceId = getUniqueDeviceId(context);
		this.appVersion = getAppVersion(context);
		this.osVersion = "Android OS " + Build.VERSION.RELEASE;
		this.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
		this.resolution = findResolution(context);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.networkOperatorName = telephonyManager.getNetworkOperatorName();
	}

	public String getDeviceModel() {
		return deviceModel;
	}
	
	public String getOsVersion() {
		return osVersion;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public String getAppVersion() {
		return appVersion;
	}
	
	private String getAppVersion(Context context) {
		// Stays null if the package lookup fails, so getAppVersion can return null.
		String version = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	Log.w(TAG, e);
        }
        return version;
	}

	private static String findAppName(Context context) {
		// Resolves the label through its resource id, so this works only when the application
		// label is declared as a string resource.
		return context.getString(context.getApplicationInfo().labelRes);
	}
	
	protected String getUniqueDeviceId(Context context) {
		String deviceId = getDeviceIdUnderM(context);
		// Falls back to the Android id only when the telephony id is unavailable; the result can
		// still be null when neither source gives a value.
		if(deviceId == null) {
			deviceId = getAndroidId(context, deviceId);
		}
		return digest(deviceId);
	}

	private String getDeviceIdUnderM(Context context) {
		String deviceID = null;
		PackageManager pm = context.getPackageManager();
		int hasPermission = pm.checkPermission(Manifest.permission.READ_PHONE_STATE,context.getPackageName());
		// The hardware id is read only when READ_PHONE_STATE is granted and the device runs API 22
		// or lower; in all other cases this returns null.
		if (hasPermission == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
			Log.i(TAG, "try to get deviceId");
			TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = telMgr.getDeviceId();
		}
		return deviceID;
	}

	private String getAndroidId(Context context, String deviceId) {
		Log.i(TAG, "try to get androidId");
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Known non-unique values are discarded
		if (DEVICE_ID_BY_EMULATOR.equals(androidId) || DEVICE_ID_BY_BUG.equals(androidId)) {
			androidId = null;
		}
		return androidId;
	}

	private String digest(String deviceId) {
		try
        {
            // A null id passes through unchanged, so getDeviceId returns null when neither source
            // gave a value.
            if(deviceId != null) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(deviceId.getBytes(), 0, deviceId.length());
                // Signum 1 treats the 16 digest bytes as a positive number, which is then printed
                // as lowercase hex.
                deviceId = new BigInteger(1, digest.digest()).toString(16);
            }
        }
        catch (NoSuchAlgorithmException e)
        {
            // If MD5 is unavailable, the raw identifier is returned unhashed.
            e.printStackTrace();
        }
		return deviceId;
	}

	private String findResolution(Context context) {
		
		DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        
		// Width, then height, in pixels of the default display, for example "1080x1920".
		return String.format("%dx%d", metric.widthPixels, metric.heightPixels);
	}

	public String getResolution() {
		return resolution;
	}

    public String getNetworkOperatorName() {
        return networkOperatorName;
    }

}
