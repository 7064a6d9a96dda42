/*
 * Builds an allow/deny alert for a WebView PermissionRequest. showDialog formats the message from
 * the request origin and the names from getRequestMediaName, which also fills mNamedResources as a
 * side effect. The allow listener grants exactly that list, so showDialog must run before allow is
 * pressed. Deny, the back key and any other cancel all go through cancel, which denies the whole
 * request.
 */
package com.nhn.android.inappwebview.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.webkit.PermissionRequest;

import com.nhn.android.searchserviceapi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user whether a page origin may use the device resources named in a WebView
 * PermissionRequest. Allow grants the resources that the message names; deny refuses the request.
 */
@SuppressLint("NewApi") public class DevicePermissionDialog {
    Context mContext;
    PermissionRequest mRequest;

    /**
     * Parallel to DEFAULT_PERMISSIONS_NAME_RES_ID: entry i here is named by string id i there, so
     * both arrays must keep the same length and order.
     */
    String[] DEFAULT_PERMISSIONS = {
            PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID, PermissionRequest.RESOURCE_VIDEO_CAPTURE
    };

    /**
     * Looked up only on API 23 and above, paired by index with
     * DEFAULT_PERMISSIONS_NAME_RES_ID_L23.
     */
    String[] DEFAULT_PERMISSIONS_L23 = {
            PermissionRequest.RESOURCE_MIDI_SYSEX
    };

    int[] DEFAULT_PERMISSIONS_NAME_RES_ID = {
            R.string.appcore_perm_name_mic, R.string.appcore_perm_name_protected_media, R.string.appcore_perm_name_camera,
    };

    int[] DEFAULT_PERMISSIONS_NAME_RES_ID_L23 = {
            R.string.appcore_perm_name_midi_device
    };

    /** The requested resources that the message names; allow grants these alone. */
    List<String> mNamedResources = new ArrayList<String>();

    public DevicePermissionDialog(Context context, PermissionRequest request) {
        mRequest = request;
        mContext = context;

    }

    /**
     * Walks the requested resources in request order, names each one it recognises and joins the
     * names with commas. For example, a request for video and audio capture yields the camera
     * name, a comma, then the mic name, and both resources go into mNamedResources. A resource
     * found in neither table is skipped, so it is neither named nor granted. An empty request
     * gives "" and an empty list.
     */
    String getRequestMediaName() {
        String[] resources = mRequest.getResources();
        String result = "";
        // Cleared first so that calling this more than once does not grant resources twice.
        mNamedResources.clear();
        for (String res : resources) {
            String mediaName = null;

            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mediaName = getMatchedMediaName(res, DEFAULT_PERMISSIONS, DEFAULT_PERMISSIONS_NAME_RES_ID);
            }

            if ( mediaName == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                mediaName = getMatchedMediaName(res, DEFAULT_PERMISSIONS_L23, DEFAULT_PERMISSIONS_NAME_RES_ID_L23);
            }

            if ( mediaName != null ) {
                mNamedResources.add(res);
                // A comma with no space goes only between names, never before the first one.
                if ( result.length() > 0 ) {
                    result += ",";
                    result += mediaName;
                } else {
                    result = mediaName;
                }
            }
        }
        return result;
    }

    /**
     * Linear search returning the localized name of the first equal entry, or null when none
     * matches.
     */
    private String getMatchedMediaName(String resource, String[] resArray, int[] nameResIdArray) {
        for ( int i = 0; i < resArray.length; i++ ) {
            if ( resArray[i].equals(resource) ) {
                return mContext.getResources().getString(nameResIdArray[i]);
            }
        }

        return null;
    }

    public void showDialog() {
        String msg = mContext.getResources().getString(R.string.appcore_perm_msg_request_allow);
        // The format string takes the origin first and the joined resource names second.
        msg = String.format(msg, mRequest.getOrigin(), getRequestMediaName());

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.appcore_perm_title_request);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.appcore_perm_btn_allow, mOnAllowListener);
        builder.setNegativeButton(R.string.appcore_perm_btn_deny, mOnDenyListener);
        builder.setOnCancelListener(mOnCancelListener);
        builder.show();
    }

    /**
     * Shared by deny, cancel and the back key; the whole request is refused, not just some of its
     * resources.
     */
    public void cancel() {
        if ( mRequest != null )
            mRequest.deny();
    }

    /**
     * A dialog dismissed by back or by touching outside also denies, so the request never stays
     * unanswered.
     */
    DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            DevicePermissionDialog.this.cancel();
        }
    };

    DialogInterface.OnClickListener mOnDenyListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
           DevicePermissionDialog.this.cancel();
        }
    };

    DialogInterface.OnClickListener mOnAllowListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            // Grants only the resources that the message named.
            mRequest.grant(mNamedResources.toArray(new String[0]));
        }
    };

}
