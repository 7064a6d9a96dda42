package com.nhn.android.system;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the camera and microphone permissions at run time. A request that is already granted is
 * answered at once; otherwise the listener waits under its request code until the activity hands
 * the result to onRequestPermissionsResult.
 */
public class RuntimePermissions {

    public static final int REQUEST_CAMERA = 0x5201;
    public static final int REQUEST_MIC = 0x5202;

    public interface OnPermissionResult {
        void onResult(int requestCode, boolean isOk, String[] permissions);
    }

    /**
     * One waiting listener per request code; a newer request of the same kind replaces it.
     */
    static final Map<Integer, OnPermissionResult> sWaiting = new HashMap<Integer, OnPermissionResult>();

    public static void requestCamera(Activity activity, OnPermissionResult listener) {
        request(activity, REQUEST_CAMERA, new String[] {Manifest.permission.CAMERA}, listener);
    }

    public static void requestMic(Activity activity, OnPermissionResult listener) {
        request(activity, REQUEST_MIC, new String[] {Manifest.permission.RECORD_AUDIO}, listener);
    }

    public static boolean isGrantedCamera(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    public static boolean isGrantedMic(Context context) {
        return isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean isGrantedStorage(Context context) {
        return isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Answers the listener waiting under requestCode: isOk only when every permission was granted.
     * A result nobody waits for is ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionResult listener = sWaiting.remove(requestCode);
        if (listener == null) {
            return;
        }
        boolean isOk = grantResults != null && grantResults.length > 0;
        if (isOk) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isOk = false;
                    break;
                }
            }
        }
        listener.onResult(requestCode, isOk, permissions);
    }

    private static void request(Activity activity, int requestCode, String[] permissions, OnPermissionResult listener) {
        boolean granted = true;
        for (String permission : permissions) {
            if (!isGranted(activity, permission)) {
                granted = false;
                break;
            }
        }
        if (granted) {
            listener.onResult(requestCode, true, permissions);
            return;
        }
        sWaiting.put(requestCode, listener);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
