package com.nhn.android.system;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.baseapi.CommonBaseFragmentActivity;
import com.nhn.android.log.Logger;

/**
 * Tracks whether the app is in front, from the base activity's counts: it comes to the front when
 * a screen resumes, goes to the background when a pause check finds no screen running, and ends
 * when the last screen is destroyed.
 */
public class AppActiveChecker {

    private static final String TAG = "AppActiveChecker";

    static boolean sActive = false;

    /**
     * Called from each screen's onCreate with the count of live screens. The first screen (count 1)
     * starts the app, in front or not as active says.
     */
    public static void start(Activity activity, int activityCount, boolean active) {
        if (activityCount == 1) {
            sActive = active;
            Logger.i(TAG, "app started by " + activity.getClass().getSimpleName() + ", active " + active);
        }
    }

    public static void resume(Context context) {
        if (sActive == false) {
            sActive = true;
            Logger.i(TAG, "app came to the front");
        }
    }

    /**
     * Runs after a screen's pause; the app is in the background when no screen is between resume
     * and pause any more.
     */
    public static void pause(Context context) {
        if (sActive == true && CommonBaseFragmentActivity.mRunningActivityCount <= 0) {
            sActive = false;
            Logger.i(TAG, "app went to the background");
        }
    }

    /**
     * Runs after a screen's destroy with the count of screens still alive; none left ends the app.
     */
    public static void destroy(Context context, int activityCount) {
        if (activityCount <= 0) {
            sActive = false;
            Logger.i(TAG, "app ended");
        }
    }
}
