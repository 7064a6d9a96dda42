/*
 * Reports the package or class name of the top activity in the most recent running task, asking
 * ActivityManager for just one task. Both public helpers share getTopActivity and turn a missing
 * activity into an empty string, so callers never receive null.
 */
package com.quatenix.office.nhn;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

class ActivityUtil {
	static String getTopActivityPackageName(Context context) {
		ComponentName info = getTopActivity(context);
		return (info == null) ? "" : info.getPackageName();
	}

	static String getTopActivityClassName(Context context) {
		ComponentName info = getTopActivity(context);
		return (info == null) ? "" : info.getClassName();
	}

	/**
	 * Returns null when the activity service is unavailable or no task is reported.
	 */
	private static ComponentName getTopActivity(Context context) {
		ComponentName info = null;
		final ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		if (am != null) {
			List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);

			if (runningTasks != null && !runningTasks.isEmpty()) {
				info = runningTasks.get(0).topActivity;
			}
		}

		return info;
	}
}
