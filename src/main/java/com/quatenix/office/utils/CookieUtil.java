package com.quatenix.office.utils;

import android.os.Build;
import android.webkit.CookieManager;

/**
 * Sets cookies for the WebView and writes them to storage. Between startSync and stopSync (while
 * a web screen is in front) save(false) writes them; save(true) always does.
 */
public class CookieUtil {
    private static boolean syncing = false;

    /**
     * Sets the cookie ("name=value") for each host (a bare host is taken as https).
     */
    public static void addCookie(String[] hosts, String cookie) {
        CookieManager cookieManager = CookieManager.getInstance();
        for (String host : hosts) {
            String url = host.contains("://") ? host : "https://" + host;
            cookieManager.setCookie(url, cookie);
        }
    }

    public static void startSync() {
        syncing = true;
    }

    public static void stopSync() {
        syncing = false;
    }

    /**
     * Writes the WebView's cookies to storage: always when forced, else only while syncing.
     */
    public static void save(boolean force) {
        if (force || syncing) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().flush();
            }
        }
    }
}
