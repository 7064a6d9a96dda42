/*
 * Builds in-app user-agent tokens from the host package's version name, with two formats chosen by
 * a flag; both methods return an empty string when the package lookup fails.
 */
package com.nhn.webkit;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WebViewSettings {
    public static final int BROWSER_SERVICE_CODE = 410;
    public static String APPNAME = "search";

    public static String setNaverUserAgentKey(Context context) {
        String userAgent = "";
        String version = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
            // With APPNAME "search" and versionName "1.2.3", the token ends in "(inapp; search;
            // 410; 1.2.3)"; APPNAME is a mutable static, so changing it affects later calls.
            userAgent = String.format("NAVER(inapp; %s; %d; %s)", APPNAME, BROWSER_SERVICE_CODE, version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return userAgent;
    }

    public static String getNaverUserAgentKey(Context context, String appname, boolean isHiggs, String higgsVersion) {
        String userAgentStr = "";
        String version = "";
        try {
            if (isHiggs == true) {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pi.versionName;
                // When isHiggs is true a fifth field holds higgsVersion, left empty when it is
                // null, giving for example "(higgs; app; 410; 1.2.3; )".
                userAgentStr = String.format("NAVER(higgs; %s; %d; %s; %s)", appname, BROWSER_SERVICE_CODE, version, higgsVersion == null ? "" : higgsVersion);
            } else {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pi.versionName;
                userAgentStr = String.format("NAVER(inapp; %s; %d; %s)", appname, BROWSER_SERVICE_CODE, version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return userAgentStr;
    }
}
