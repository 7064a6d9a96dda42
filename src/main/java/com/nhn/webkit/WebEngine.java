/*
 * Holds a process-wide web engine choice in static state: setEngine replaces the shared enum
 * value, and getEngineType reports that value's integer code, which starts as 0.
 */
package com.nhn.webkit;

public class WebEngine {
    // Engine Type
    public enum WEBVIEW_TYPE {
        ANDROID_WEBVIEW(0),
        NAVER_WEBVIEW(1);

        int typeCode = 0;

        WEBVIEW_TYPE(int code) {
            typeCode = code;
        }

        int getTypeCode() {
            return typeCode;
        }
    }
    public static WEBVIEW_TYPE mEngineType = WEBVIEW_TYPE.ANDROID_WEBVIEW;

    public static String NAVER_WEBENGINE_PKGNAME = "com.nhn.android.naverwebengine";
    public static int NAVER_WEBENGINE_PKGVERSION = 201;

    public static void setEngine(WEBVIEW_TYPE engine_type) {
        mEngineType = engine_type;
    }

    /**
     * Returns 0 for ANDROID_WEBVIEW and 1 for the other constant.
     */
    public static int getEngineType() {
        return mEngineType.getTypeCode();
    }
}
