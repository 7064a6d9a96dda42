package com.quatenix.office;

import android.util.Log;

/**
 * The app's log, written through android.util.Log under one tag. A message without arguments is
 * logged as it is, so text holding '%' (URLs) passes unformatted.
 */
public class Logger {
    private static final String TAG = "Office";

    public static void d(String format, Object... args) {
        if (args == null || args.length == 0) {
            Log.d(TAG, format);
        } else {
            Log.d(TAG, String.format(format, args));
        }
    }

    public static void e(Throwable e) {
        Log.e(TAG, String.valueOf(e), e);
    }
}
