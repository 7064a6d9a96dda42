package com.nhn.android.system;

import android.os.Build;

import com.nhn.webkit.WebEngine;

/**
 * Facts about the running system that the base activity's pause check depends on.
 */
public class SystemInfo {

    /**
     * True when WebEngine is set to the NAVER_WEBVIEW engine type.
     */
    public static boolean isNaverWebView() {
        return WebEngine.mEngineType == WebEngine.WEBVIEW_TYPE.NAVER_WEBVIEW;
    }

    /**
     * True when the platform has activity lifecycle callbacks (API 14 and up). The base activity
     * then checks for the background in onStop, after the next screen has resumed, rather than
     * in onPause.
     */
    public static boolean useLifeCycleCallbacks() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
