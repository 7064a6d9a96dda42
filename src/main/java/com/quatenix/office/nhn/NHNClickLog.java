/*
 * Tracks foreground sessions of the app from activity lifecycle callbacks and reports each start
 * to LCS with the previous session's duration. On a start it first sends the log, computing the
 * duration from start and end times stored in the "pref" shared preferences, and then records a
 * new start time. On a stop it records the end time. Lifecycle's static isBackground flag is
 * shared by all activities, so onResume reports a new start only after onPause saw another package
 * on top.
 */
package com.quatenix.office.nhn;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatenix.office.Logger;

public class NHNClickLog {
	/*
	 * 디버그 log 출력함
	 */
	static final void DEBUG(String msg) {
		Logger.d("[NHNClickLog]:" + msg);
	}

	/*
	 * Unique한 Device ID 반환함
	 */
	static final String getUniqueDeviceId(Context context) {
		return DeviceIDUtil.getUniqueDeviceId(context);
	}

	/*
	 * Activity Started 경우 LCS 전송 후 시작시간 저장함
	 */
	private static void activityStarted(Context context) {
		// Sending before saving keeps the previous session's start time in place, so the duration
		// measures that session rather than coming out as zero.
		sendLog(context);
		saveStartTime(context);
	}

	/*
	 * Activity Stopped 경우 종료시간 저장함
	 */
	private static void activityStopped(Context context) {
		saveEndTime(context);
	}

	/*
	 * 시작시간 저장함
	 */
	private static void saveStartTime(Context context) {
		DEBUG("saveStartTime() save start time...");
		// Times are stored in whole seconds since the epoch.
		long sec = System.currentTimeMillis() / 1000L;
		SharedPreferences pref = context.getSharedPreferences("pref",
				Context.MODE_PRIVATE);

		pref.edit().putLong("LCS.StartTime", sec).commit();
	}

	/*
	 * 종료시간 저장함
	 */
	private static void saveEndTime(Context context) {
		DEBUG("saveEndTime() save end time...");
		long sec = System.currentTimeMillis() / 1000L;
		SharedPreferences pref = context.getSharedPreferences("pref",
				Context.MODE_PRIVATE);

		pref.edit().putLong("LCS.EndTime", sec).commit();
	}

	/*
	 * Activity duration time 체크하여 LCS 전송
	 */
	private static void sendLog(Context context) {
		DEBUG("sendLog() send LCS & nClicks...");
		SharedPreferences pref = context.getSharedPreferences("pref",
				Context.MODE_PRIVATE);
		long start = pref.getLong("LCS.StartTime", -1);
		long end = pref.getLong("LCS.EndTime", -1);

		String du = null;

		// Example: a stored start of 1000 and end of 1300 give du "300". A missing value (-1), or
		// an end that is not after the start, leaves du null, and LCS omits the parameter.
		if (start != -1 && end != -1) {
			if (end > start)
				du = String.valueOf(end - start);
		}

		String ni = DeviceIDUtil.getUniqueDeviceId(context);

		DEBUG("sendLog() duration : " + du + " sec");
		DEBUG("sendLog() ni : " + ni);

		NHNLCS.sendLCS(du, ni);
	}

	/*
	 * Activity Life Cycle
	 */
	public static class Lifecycle {
		static private boolean isBackground = false;

		/*
		 * Activity의 onPause시 호출용 API
		 */
		public static void onPause(Context context) {
			NHNClickLog.DEBUG("Lifecycle.onPause()");

			String curr = ActivityUtil.getTopActivityPackageName(context);
			String my = context.getPackageName();

			// An empty name from ActivityUtil, returned when the top activity can't be read, also
			// differs from this package and so counts as going to the background.
			if (curr.compareTo(my) != 0) {
				isBackground = true;
				activityStopped(context);
			}
		}

		/*
		 * Activity의 onResume시 호출용 API
		 */
		public static void onResume(Context context) {
			NHNClickLog.DEBUG("Lifecycle.onResume()");
			if (isBackground) {
				isBackground = false;
				activityStarted(context);
			}
		}

		/*
		 * Activity의 onCreate시 호출하도록 되어 있음
		 */
		public static void onCreate(Context context) {
			NHNClickLog.DEBUG("Lifecycle.onCreate()");
			// Every onCreate reports a start regardless of isBackground.
			activityStarted(context);
		}

		/*
		 * Activity의 onDestroy시 호출용 API
		 */
		public static void onDestroy(Context context) {
			NHNClickLog.DEBUG("Lifecycle.onDestroy()");
			activityStopped(context);
		}

	}
}
