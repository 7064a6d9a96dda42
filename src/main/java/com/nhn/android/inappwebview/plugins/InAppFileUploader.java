/*
 * Bridges a web page's file-input requests to Android pick and capture intents, and hands the
 * chosen URI back to the page's callback. onShowFileChooser (for the array callback) or uploadFile
 * (for the single one) asks for a runtime permission, and the permission listener calls
 * openChooser whatever the outcome. openChooser picks a select method by MIME type, and each
 * select method builds an intent and passes it to startActivity. The host must forward its
 * activity result to onResult, which reads the picked data or the camera's output file and answers
 * whichever callback is waiting. Pending state lives in the two callback fields, the camera path
 * and the fallback flag, so one request is tracked at a time.
 */
package com.nhn.android.inappwebview.plugins;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.nhn.android.searchserviceapi.R;
import com.nhn.android.system.RuntimePermissions;
import com.nhn.webkit.FileChooserParams;
import com.nhn.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class InAppFileUploader {
	final static String MEDIA_SOURCE_KEY = "capture";
	final static String MEDIA_SOURCE_CAMERA = "camera";
	final static String MEDIA_SOURCE_CAMCORDER = "camcorder";
	final static String MEDIA_SOURCE_MIC = "microphone";
	final static String MEDIA_SOURCE_FILE = "filesystem";

	/**
	 * Request code used for every launch from startActivity; onResult ignores results that carry
	 * any other code.
	 */
	private final static int FILECHOOSER_REQUEST_CODE = 128;

	/**
	 * Must be an Activity whenever a picker is launched, because uploadFile,
	 * requestAttachPermission and startActivity cast it.
	 */
	Context mContext = null;
	Fragment mFragment = null;
	String mCameraFilePath = null;

	/**
	 * The single-URI callback is stored by openChooser, and the array callback below is stored by
	 * onShowFileChooser; if both are set, onResult answers the single one.
	 */
	ValueCallback<Uri> mUploadMsg = null;
	ValueCallback<Uri[]> mUploadMsgs = null;
	/**
	 * Set when the requested intent had no handler and the default openable intent was started
	 * instead; a cancelled result that follows then clears all pending state.
	 */
	boolean mCaughtActivityNotFoundException = false;

	/**
	 * Maps an exact wildcard MIME type to the name of a select method that openChooser calls by
	 * reflection with (String, String). A name with no such declared method makes
	 * getDeclaredMethod throw; the exception is printed and nothing is launched.
	 */
	static Map<String, String> MEDIA_TYPE_MAP = new HashMap<String, String>();
	
	static {
		MEDIA_TYPE_MAP.put("*/*", "selectAll");
		MEDIA_TYPE_MAP.put("image/*", "selectImage");
		MEDIA_TYPE_MAP.put("video/*", "selectVideo");
		MEDIA_TYPE_MAP.put("audio/*", "selectAudio");
	}

	public InAppFileUploader(Context context) {
		mContext = context;
	}
	
	public InAppFileUploader(Context context, Fragment fragment) {
		mFragment = fragment;
		mContext = context;
	}
	
	/**
	 * Only the first accept type is used. With capture enabled, the type's prefix picks the
	 * source, so "video/mp4" gives camcorder; without capture the source is null. The single-URI
	 * argument is null, so the result comes back through mUploadMsgs. Always returns true.
	 */
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
		mUploadMsgs = filePathCallback;
		String type = "*/*";
		
		if (fileChooserParams.isCaptureEnabled()) {
			String[] types = fileChooserParams.getAcceptTypes();
			if (types != null && types.length != 0) {
				type = types[0];
			}
			String source = MEDIA_SOURCE_FILE;
			if (type.startsWith("image")) {
				source = MEDIA_SOURCE_CAMERA;
			}
			else if (type.startsWith("video")) {
				source = MEDIA_SOURCE_CAMCORDER;
			}
			else if (type.startsWith("audio")) {
				source = MEDIA_SOURCE_MIC;
			}
			uploadFile(null, type, source);
		}
		else {			
			String[] types = fileChooserParams.getAcceptTypes();
			if (types != null && types.length != 0) {
				type = types[0];
			}
			else {
				type = "*/*";
			}		
			uploadFile(null, type, null);
		}
		return true;
	}
	
	/**
	 * Answers the waiting callback with nothing picked, and forgets the camera's photo path.
	 */
	private void cancelUpload() {
		if (mUploadMsg != null) {
			mUploadMsg.onReceiveValue(null);
			mUploadMsg = null;
		}
		if (mUploadMsgs != null) {
			mUploadMsgs.onReceiveValue(null);
			mUploadMsgs = null;
		}
		mCameraFilePath = null;
	}
	
	/**
	 * Chooses which runtime permission to request from the type and the capture source, and every
	 * branch ends in openChooser once the permission flow reports, granted or not. For example,
	 * "video/mp4" with capture camcorder takes the camera branch, while "image/png" with no
	 * capture reaches the last branch.
	 */
	public void uploadFile(ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
		
		final Activity activity = (Activity)mContext;
		// A null or empty type reaches openChooser unchanged, and if capture is also null it opens
		// the generic chooser there.
		if (acceptType == null || acceptType.length() == 0) { // file chooser
			requestAttachPermission(uploadMsg, acceptType, capture);
		} 
		else if (acceptType.equals("audio/*") || (capture != null && capture.equals(MEDIA_SOURCE_MIC))) { // audio
			RuntimePermissions.OnPermissionResult permissionListener = new RuntimePermissions.OnPermissionResult() {
				
				@Override
				public void onResult(int requestCode, boolean isOk, String[] permissions) {
					openChooser(uploadMsg, acceptType, capture);
				}
			};
			
			RuntimePermissions.requestMic(activity, permissionListener);
		}
		else if (acceptType.equals("video/*") || acceptType.equals("image/*") 
				|| (capture != null && (capture.equals(MEDIA_SOURCE_CAMERA) || capture.equals(MEDIA_SOURCE_CAMCORDER)))) { // image & video
			RuntimePermissions.OnPermissionResult permissionListener = new RuntimePermissions.OnPermissionResult() {
				
				@Override
				public void onResult(int requestCode, boolean isOk, String[] permissions) {
					openChooser(uploadMsg, acceptType, capture);
				}
			};
			
			RuntimePermissions.requestCamera(activity, permissionListener);
		}
		else if (acceptType.equals("*/*")) { // image & video & audio
			requestAttachPermission(uploadMsg, acceptType, capture);
		}
		else { // just for other case
			requestAttachPermission(uploadMsg, acceptType, capture);
		}
	}
	
	/**
	 * Requests the camera permission, the same call used for images and video, and opens the
	 * chooser in the listener whatever isOk is.
	 */
	void requestAttachPermission(final ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
		final Activity activity = (Activity)mContext;

		RuntimePermissions.OnPermissionResult permissionListener = new RuntimePermissions.OnPermissionResult() {
			
			@Override
			public void onResult(int requestCode, boolean isOk, String[] permissions) {
				openChooser(uploadMsg, acceptType, capture);
			}
		};
		
		RuntimePermissions.requestCamera(activity, permissionListener);
	}
	
	public void openChooser(ValueCallback<Uri> uploadMsg, final String acceptType, final String capture) {
		if (acceptType == null && capture == null) {
			mUploadMsg = uploadMsg;
			Intent intent = createOpenableIntent("*/*");
			intent = Intent.createChooser(intent, "Select File");
			startActivity(intent);
			return;
		}
		
		String type = acceptType;
		String source = MEDIA_SOURCE_FILE;
		
		if (type == null || type.trim().length() == 0) {
			type = "*/*";
		}
		
		String[] tokens = type.split(";");
		String mimeType = tokens[0];
		
		if (capture != null && capture.length() > 0) {
			source = capture;
		}
		
		// Only when capture is "filesystem" can a "capture=..." token in the accept type override
		// the source. For example, "image/*;capture=camera" with capture "filesystem" gives source
		// "camera".
		if (capture != null && capture.equals(MEDIA_SOURCE_FILE)) {
			for (String token : tokens) {
				String[] kv = token.split("=");

				if (kv.length == 2 && MEDIA_SOURCE_KEY.equals(kv[0])) {
					source = kv[1];
				}
			}
		}
		
		String funcName = MEDIA_TYPE_MAP.get(mimeType);
		if (funcName != null) {
			try {
				Method method = getClass().getDeclaredMethod(funcName, String.class, String.class);
				method.invoke(this, mimeType, source);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			selectAll(mimeType, source);
		}

		// The callback is stored after the intent has been started; onResult reads it when the
		// activity result arrives.
		mUploadMsg = uploadMsg;
	}
	
	/**
	 * Ignores both arguments and always offers the default openable intent, with whatever capture
	 * apps the granted permissions allow.
	 */
	void selectAll(String acceptType, String source) {
		Intent intent = createDefaultOpenableIntent();
		startActivity(intent);
	}
	
	/**
	 * Without camera permission, only a content picker of the given type is shown. With it, the
	 * camera intent (which sets mCameraFilePath) is launched directly when the source is camera.
	 * For any other source it becomes an extra option in a chooser whose main intent is the
	 * content picker.
	 */
	void selectImage(String acceptType, String source) {
		if (!RuntimePermissions.isGrantedCamera(mContext)) {
			Intent openableIntent = createOpenableIntent(acceptType);
			startActivity(openableIntent);
			return;
		}
		
		Intent cameraIntent = createCameraIntent();
		if (source == null || !source.equals(MEDIA_SOURCE_CAMERA)) {
			Intent chooser = createChooserIntent(cameraIntent);
			chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent(acceptType));
			cameraIntent = chooser;
		}

		startActivity(cameraIntent);
	}
	
	/**
	 * Same shape as selectImage but with the video capture action and the camcorder source; no
	 * output path is set, so onResult relies on the returned data.
	 */
	void selectVideo(String acceptType, String source) {
		if (!RuntimePermissions.isGrantedCamera(mContext)) {
			Intent openableIntent = createOpenableIntent(acceptType);
			startActivity(openableIntent);
			return;
		}
		
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
		if (source == null || !source.equals(MEDIA_SOURCE_CAMCORDER)) {
			Intent chooser = createChooserIntent(cameraIntent);
			chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent(acceptType));
			cameraIntent = chooser;
		}
		
		startActivity(cameraIntent);
	}
	
	/**
	 * No permission check happens here. The recorder is launched directly only for the microphone
	 * source; otherwise it is offered beside a content picker.
	 */
	void selectAudio(String acceptType, String source) {
		Intent recorderIntent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		if (source == null || !source.equals(MEDIA_SOURCE_MIC)) {
			Intent chooser = createChooserIntent(recorderIntent);
			chooser.putExtra(Intent.EXTRA_INTENT, createOpenableIntent(acceptType));
			recorderIntent = chooser;
		}
		
		startActivity(recorderIntent);
	}
	
	/**
	 * The fragment is preferred so the result reaches the fragment's onActivityResult. If the
	 * intent has no handler, the flag is set and a default openable intent is started from the
	 * activity instead. Other exceptions, and a fallback that fails too, answer the page with
	 * nothing picked.
	 */
	private void startActivity(Intent intent) {
		try {
			try {
				if (mFragment != null) {
					mFragment.startActivityForResult(intent, FILECHOOSER_REQUEST_CODE);
				}
				else {
					((Activity) mContext).startActivityForResult(intent, FILECHOOSER_REQUEST_CODE);
				}
			} catch (ActivityNotFoundException e) {
				mCaughtActivityNotFoundException = true;
				Intent intent2 = createDefaultOpenableIntent();
				((Activity) mContext).startActivityForResult(intent2, FILECHOOSER_REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
				cancelUpload();
			}
		} catch (ActivityNotFoundException e) {
			// the fallback chooser could not be started either
			Toast.makeText(mContext, R.string.appcore_msg_error_upload_file_failed, Toast.LENGTH_LONG).show();
			cancelUpload();
		}
	}
	
	/**
	 * Builds a chooser that lists the given intents as extra options; callers add the main intent
	 * as EXTRA_INTENT afterwards.
	 */
	private Intent createChooserIntent(Intent ... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "Select File");
		return chooser;
	}

	private Intent createOpenableIntent(String type) {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType(type);
		return i;
	}
	
	/**
	 * The chooser's extra options follow the granted permissions: camera alone adds photo and
	 * video capture, microphone alone adds recording, and both add all three. With neither, a bare
	 * content picker is returned with no chooser.
	 */
	private Intent createDefaultOpenableIntent() {
		// Create and return a chooser with the default OPENABLE
		// actions including the camera, camcorder and sound
		// recorder where available.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		
		boolean camera = RuntimePermissions.isGrantedCamera(mContext);
		boolean mic = RuntimePermissions.isGrantedMic(mContext);
		Intent outIntent = null;
		
		if (camera && !mic) {
			Intent cameraIntent = createCameraIntent();
			Intent camcorderIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			outIntent = createChooserIntent(cameraIntent, camcorderIntent);
		}
		else if (!camera && mic) {
			Intent audioIntent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
			outIntent = createChooserIntent(audioIntent);
		}
		else if (camera && mic) {
			Intent cameraIntent = createCameraIntent();
			Intent camcorderIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			final Intent audioIntent = new Intent(android.provider.MediaStore.Audio.Media.RECORD_SOUND_ACTION);
			outIntent = createChooserIntent(cameraIntent, camcorderIntent, audioIntent);
		}
		else {
			return createOpenableIntent("*/*");
		}

		outIntent.putExtra(Intent.EXTRA_INTENT, i);
		return outIntent;
	}
	
	@SuppressLint("NewApi")
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

		if (!RuntimePermissions.isGrantedStorage(mContext)) {
			externalDataDir = mContext.getExternalFilesDir(null).getParentFile();
		}
	 
		File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator +
				"browser-photos");
		cameraDataDir.mkdirs();
		mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator +	System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

	/**
	 * Must receive the host's activity results. The result is the intent's data on RESULT_OK;
	 * failing that, it is the camera file if it exists, which is also sent to the media scanner.
	 * The single callback gets the URI; the array callback gets a one-element array, or null when
	 * nothing was found.
	 */
	@SuppressLint("NewApi")
	public void onResult(int requestCode, int resultCode, Intent intent) {

		// A cancel that follows the fallback launch clears the flag and answers nothing picked.
		if (resultCode == Activity.RESULT_CANCELED && mCaughtActivityNotFoundException) {
			mCaughtActivityNotFoundException = false;
			cancelUpload();
			return;
		}

		// Results with another request code, or with no callback waiting, are left alone so that
		// other handlers' results pass through.
		if (requestCode != FILECHOOSER_REQUEST_CODE || (mUploadMsg == null && mUploadMsgs == null)) {
			return;
		}
		
		Uri result = null;

		if (intent != null && resultCode == Activity.RESULT_OK) {
			result = intent.getData();
		}

		// fall back to the photo written by the camera intent
		if (mCameraFilePath != null && result == null) {
			File tmpFile = new File(mCameraFilePath);
			
			if (tmpFile.exists()) {
				result = Uri.fromFile(new File(mCameraFilePath));
				rescanMediaFiles(result);
			}
		}

		if (mUploadMsg != null){
			mUploadMsg.onReceiveValue(result);
			mUploadMsg = null;
		}
		else if (mUploadMsgs != null) {
			Uri[] results = null;
			
			if (result != null) {
				results = new Uri[] {result};
			}
			
			mUploadMsgs.onReceiveValue(results);
			mUploadMsgs = null;
		}

		// Clearing these ends the request; a stale camera path would otherwise be offered as the
		// result of a later non-camera pick.
		mCaughtActivityNotFoundException = false;
		mCameraFilePath = null;
	}

	/**
	 * Announces the photo to the media scanner so gallery apps can list it. The argument is not
	 * read; the path comes from mCameraFilePath.
	 */
	private void rescanMediaFiles(Uri result) {
		File f = new File(mCameraFilePath);
		
		if (f.exists()) {
			Uri contentUri = Uri.fromFile(f);
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
			mContext.sendBroadcast(mediaScanIntent);
		}
	}
	
	/**
	 * Releases the context, the fragment and the single callback, and resets the fallback flag;
	 * after this no activity is left to launch pickers from.
	 */
	public void finish() {
		mContext = null;
		mFragment = null;
		mUploadMsg = null;
		mCaughtActivityNotFoundException = false;
	}
	
	/**
	 * Lets a host route its web view's file-input callbacks to an object with the same two entry
	 * points.
	 */
	public interface FileChooserListener {
		void uploadFile(ValueCallback<Uri> uploadMsg, String acceptType, String capture);
		boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams);
	}
}
