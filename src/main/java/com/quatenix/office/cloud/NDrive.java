/*
 * Builds "ndrive"-scheme URIs for open, save and bookmark requests, checks whether some activity
 * can handle the open URI, and sends the user to an install page when a launch fails.
 * createOpenUri picks its format from ConfigUtil.isWorks(), while the save and bookmark URIs go
 * through createUri with version "10". startNdriveOrMoveToInstallPage falls back to
 * requestInstallNDrive on ActivityNotFoundException. Install pages are started with
 * REQUEST_INSTALL_NDRIVE, so the caller's result handler can tell when the user comes back from
 * them.
 */
package com.quatenix.office.cloud;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quatenix.office.utils.ConfigUtil;

public class NDrive {
	
	/**
	 * Request code for every install-page launch, both store and web, so a result handler can
	 * recognise the return from installing.
	 */
	public static final int REQUEST_INSTALL_NDRIVE = 3000; 
	
	public static final String PARAM_VERSION_KEY = "version";
	public static final String PARAM_VERSION_VALUE = "10";
	
	public static final String AUTHORITY_OFFICE_OPEN = "officeopen";
	public static final String AUTHORITY_OFFICE_SAVE = "officesave";
	public static final String AUTHORITY_OFFICE_BOOKMARK = "officebookmark";
	
	public static Uri createOpenUri() {
		Uri ret=null;
		if(ConfigUtil.isWorks())
		{
			Uri.Builder builder = new Uri.Builder();
			builder.scheme("ndrive")
					.authority("drive")
					.appendPath("open")
					.appendQueryParameter(PARAM_VERSION_KEY, "4")
					.appendQueryParameter("fileOption", "doc");

			ret = builder.build();

		}
		else
			ret=createUri(AUTHORITY_OFFICE_OPEN);
		return ret;
	}

	private static Uri createUri(String authority) {
		Uri.Builder builder = new Uri.Builder();
		
		builder.scheme("ndrive")
			   .authority(authority)
			   .appendQueryParameter(PARAM_VERSION_KEY, PARAM_VERSION_VALUE);
		
		return builder.build();
	}
	
	public static Uri createSaveUri() {
		return createUri(AUTHORITY_OFFICE_SAVE);
	}
	
	public static Uri createBookmarkUri() {
		return createUri(AUTHORITY_OFFICE_BOOKMARK);
	}
	
	/**
	 * Resolves the same open URI that a real launch would use, so the answer follows the current
	 * config variant; the extra does not take part in intent resolution.
	 */
	public static boolean isNdriveInstalled(Activity act) {
		
		Uri uri = createOpenUri();
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		intent.putExtra("isbackground", "T");
		
		PackageManager pm = act.getPackageManager();
		ResolveInfo info = pm.resolveActivity(intent, 0);
		if(info!=null && info.activityInfo!=null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * When none of the three config checks holds, nothing is launched.
	 */
	public static void requestInstallNDrive(Activity activity) {		
		if(ConfigUtil.isNaver())
		{
	        execGooglePlay(activity, "com.nhn.android.ndrive");
		}
		else if(ConfigUtil.isWorks())
		{
			execGooglePlay(activity, "com.gworks.oneapp.works");
		}
		else if(ConfigUtil.isNCS())
		{
			execInstallNCS(activity);
		}
	}
	
	private static void execGooglePlay(Activity act, String packName) {
		String[] prefixes = new String[] {
			"market://details?id=",
			"http://play.google.com/store/apps/details?id="
		};
		
		// The store scheme is tried first, and the web URL only if no app handles it; the break
		// stops after the first successful start, and if both fail nothing happens.
		for(String prefix : prefixes) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(prefix + packName));
				act.startActivityForResult(intent, REQUEST_INSTALL_NDRIVE);
				
				break;
			} catch(ActivityNotFoundException e) {
				// try the next prefix
			}
		}
	}
	
    private static void execInstallNCS(Activity act) {
    	Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://apps.vendor.example/drive/android/"));
		act.startActivityForResult(intent, REQUEST_INSTALL_NDRIVE);
	}
	
	/**
	 * The install flow starts only when no activity can handle the caller's intent.
	 */
	public static void startNdriveOrMoveToInstallPage(Activity activity, Intent intent, int requestCode) {
	
		try {			
			activity.startActivityForResult(intent, requestCode);
		}
		catch (ActivityNotFoundException e) {
			requestInstallNDrive(activity);
		}
	
	}
	
	
}
