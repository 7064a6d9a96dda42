package com.nhncorp.nelo2.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the NELO crash and log collector SDK, which no package registry serves. It sends
 * nothing: it keeps what NHNService hands it (project id, version, custom messages, user id)
 * so that a run or a test can read it back.
 */
public class NeloLog {
    private static String appId;
    private static String version;
    private static String userId;
    private static final Map<String, String> customMessages = new HashMap<String, String>();

    public static synchronized void init(Context context, String host, int port, String appId, String version) {
        NeloLog.appId = appId;
        NeloLog.version = version;
    }

    public static synchronized void putCustomMessage(String key, String message) {
        customMessages.put(key, message);
    }

    public static synchronized void clearCustomMessage() {
        customMessages.clear();
    }

    public static synchronized void setUserID(String userId) {
        NeloLog.userId = userId;
    }

    /**
     * The project id given to init, null before it.
     */
    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized String getVersion() {
        return version;
    }

    /**
     * The custom message kept for the key, null when none is kept.
     */
    public static synchronized String getCustomMessage(String key) {
        return customMessages.get(key);
    }

    public static synchronized String getUserID() {
        return userId;
    }
}
