/*
 * Builds AlertDialog builders from static DialogResource presets, where -1 in any field means that
 * part is left out, and tracks at most one loading indicator per shared instance. The static
 * factories only return builders, and callers call show. createNetworkErrorDialog picks its preset
 * from a WebViewClient error code. The instance methods keep either a ProgressDialog (mDialog) or
 * a translucent spinner dialog (mSimpleDialog) together with the owning activity (mActivity).
 * Showing one kind first drops the other, and a dialog is dismissed only while its activity is not
 * finishing.
 */
package com.nhn.android.inappwebview.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nhn.android.searchserviceapi.R;

public class DialogManager {

    static DialogManager mInstance = null;

    /**
     * Created on the first call; every later call returns the same instance, so all callers share
     * one pair of indicators.
     */
    public static DialogManager getInstance() {
        if (mInstance == null) {
            mInstance = new DialogManager();
        }
        return mInstance;
    }

    /**
     * Message-style indicator from showIndicater; isIndecatorLoading reports only on this one.
     */
    private ProgressDialog mDialog;
    /**
     * Translucent spinner-only indicator from showSimpleIndicater.
     */
    private Dialog mSimpleDialog;
    /**
     * Presets are built once in the static block below and shared by every builder, so changing a
     * field changes every later dialog of that kind.
     */
    static DialogResource mNetworkErrorDlgRes = null;
    static DialogResource mServerErrorDlgRes = null;
    static DialogResource mNoUrlErrorDlgRes = null;
    static DialogResource mAuthErrorDlgRes = null;
    static DialogResource mGenericErrorDlgRes = null;
    static DialogResource mNetworkErrorSimpleNotifyDlgRes = null;
    static DialogResource mLocAgreementDlgRes = null;
    static DialogResource mTelephonyErrorDlgRes = null;

    static {
        mNetworkErrorDlgRes = new DialogResource();
        mNetworkErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_network;
        mNetworkErrorDlgRes.mIcon = -1;
        mNetworkErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_network;
        mNetworkErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_retry;
        mNetworkErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        mServerErrorDlgRes = new DialogResource();
        mServerErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_server_error;
        mServerErrorDlgRes.mIcon = -1;
        mServerErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_server_error;
        mServerErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        mServerErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        mNoUrlErrorDlgRes = new DialogResource();
        mNoUrlErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_address_error;
        mNoUrlErrorDlgRes.mIcon = -1;
        mNoUrlErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_address_error;
        mNoUrlErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        mNoUrlErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        mAuthErrorDlgRes = new DialogResource();
        mAuthErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_auth_error;
        mAuthErrorDlgRes.mIcon = -1;
        mAuthErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_auth_error;
        mAuthErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        mAuthErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        mGenericErrorDlgRes = new DialogResource();
        mGenericErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_normal_error;
        mGenericErrorDlgRes.mIcon = -1;
        mGenericErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_normal_error;
        mGenericErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        mGenericErrorDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        // 에러종류와 상관없이 단순 네트워크 에러 메시지를 노출하는 Dialog
        mNetworkErrorSimpleNotifyDlgRes = new DialogResource();
        // No title and no negative button: those fields keep the constructor's -1.
        mNetworkErrorSimpleNotifyDlgRes.mIcon = -1;
        mNetworkErrorSimpleNotifyDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_temp_network_error;
        mNetworkErrorSimpleNotifyDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;

        // 위치정보사용동의 Dialog
        mLocAgreementDlgRes = new DialogResource();
        mLocAgreementDlgRes.mTitleResId = R.string.appcore_dialog_title_location_info_agree;
        mLocAgreementDlgRes.mIcon = android.R.drawable.ic_dialog_alert;
        mLocAgreementDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_location_info_agree;
        mLocAgreementDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_agree;
        mLocAgreementDlgRes.mNegativeBtnNameResId = R.string.appcore_dialog_btn_cancel;

        // 텔레포니가 미지원시 에러
        mTelephonyErrorDlgRes = new DialogResource();
        mTelephonyErrorDlgRes.mTitleResId = R.string.appcore_dialog_title_3g_notsupport;
        mTelephonyErrorDlgRes.mIcon = android.R.drawable.ic_dialog_info;
        mTelephonyErrorDlgRes.mMessageTxtResId = R.string.appcore_dialog_msg_3g_notsupport;
        mTelephonyErrorDlgRes.mPositiveBtnNameResId = R.string.appcore_dialog_btn_ok;
        // -1 tells createAlertDialog to add no negative button, leaving only OK.
        mTelephonyErrorDlgRes.mNegativeBtnNameResId = -1;
    }

    /**
     * Copies each preset field that is not -1 onto the builder. For example, the telephony preset
     * gives a title, the info icon, a message and an OK button but no Cancel. The search key is
     * swallowed through SearchKeyIgnoreListener.
     */
    static AlertDialog.Builder createAlertDialog(
            Context activity,
            DialogResource res,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder b = new AlertDialog.Builder(activity);

        if ( res.mTitleResId != -1 )
            b.setTitle(res.mTitleResId);

        if ( res.mIcon != -1 )
            b.setIcon(res.mIcon);

        if ( res.mMessageTxtResId != -1 )
            b.setMessage(res.mMessageTxtResId);

        if ( res.mPositiveBtnNameResId != -1 )
            b.setPositiveButton(res.mPositiveBtnNameResId, positiveListener);

        if ( res.mNegativeBtnNameResId != -1 )
            b.setNegativeButton(res.mNegativeBtnNameResId, negativeListener);

        b.setOnKeyListener(SearchKeyIgnoreListener.getInstnace());

        return b;
    }

    public static AlertDialog.Builder createLocationAgreeDialog(
            Context context, String appName) {
        return createLocationAgreeDialog(context, appName, null, null);
    }

    public static AlertDialog.Builder createLocationAgreeDialog(
            Context context,
            String appName,
            DialogInterface.OnClickListener positiveListener,
            DialogInterface.OnClickListener negativeListener) {
        // A null context yields a null builder, so callers must check before calling show.
        if (context == null)
            return null;

        AlertDialog.Builder b = DialogManager.createAlertDialog(context, mLocAgreementDlgRes, positiveListener, negativeListener);

        // Replaces the preset message with the same string formatted with appName.
        String message = context.getResources().getString(
                R.string.appcore_dialog_msg_location_info_agree);
        message = String.format(message, appName);
        b.setMessage(message);

        return b;
    }

    /**
     * Returns null when the activity is finishing or any step throws. The single OK button has no
     * click listener of its own.
     */
    public static AlertDialog.Builder createNetworkErrorSimpleNotifyDialog(Activity activity) {
        try {
            if ( activity.isFinishing() ) {
                return null;
            }

            DialogResource res = mNetworkErrorSimpleNotifyDlgRes;
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setMessage(res.mMessageTxtResId);
            b.setPositiveButton(res.mPositiveBtnNameResId, null);
            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Chooses the preset by error code. For example, ERROR_TIMEOUT picks the network preset with
     * Retry and Cancel, and listener runs on Retry. ERROR_FAILED_SSL_HANDSHAKE picks the auth
     * preset. Any code not listed keeps the generic preset. Returns null when the activity is
     * finishing or building throws.
     */
    public static AlertDialog.Builder createNetworkErrorDialog(Activity activity, DialogInterface.OnClickListener listener, int errorCode, String description, String failingUrl) {
        try {
            if ( activity.isFinishing() ) {
                return null;
            }

            DialogResource res = mGenericErrorDlgRes;
            AlertDialog.Builder b = new AlertDialog.Builder(activity);

            if (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                res = mNetworkErrorDlgRes;

            } else if (errorCode == WebViewClient.ERROR_AUTHENTICATION || errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE || errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
                res = mAuthErrorDlgRes;

            } else if (errorCode == WebViewClient.ERROR_BAD_URL || errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME || errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
                res = mNoUrlErrorDlgRes;

            } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND || errorCode == WebViewClient.ERROR_FILE || errorCode == WebViewClient.ERROR_IO) {
                res = mServerErrorDlgRes;
            }

            if ( res.mTitleResId != -1 )
                b.setTitle(res.mTitleResId);

            // The alert icon is set for every preset, whatever its mIcon holds.
            b.setIcon(android.R.drawable.ic_dialog_alert);

            if ( res.mMessageTxtResId != -1)
                b.setMessage(res.mMessageTxtResId);

            if ( res.mPositiveBtnNameResId != -1)
                b.setPositiveButton(res.mPositiveBtnNameResId, listener);

            // The negative button has no click listener; only the positive button reports back to
            // the caller.
            if ( res.mNegativeBtnNameResId != -1)
                b.setNegativeButton(res.mNegativeBtnNameResId, null);

            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AlertDialog.Builder createTelephonyError(final Context context) {
        DialogResource res = mTelephonyErrorDlgRes;
        AlertDialog.Builder b = DialogManager.createAlertDialog(context, res, null, null);
        return b;
    }

    public static void showDownloadCompleteToast(Context context) {
    }

    public static void showDownloadFailureToast(Context context) {
    }

    /**
     * Shows a translucent dialog with no title bar whose whole content is one ProgressBar. The
     * dialog is already showing on return, and the caller must dismiss it.
     */
    public static Dialog showProgressDialog(
            final Context context, final CharSequence title,
            final CharSequence message, final boolean indeterminate, final boolean cancelable,
            final DialogInterface.OnCancelListener cancelListener) {

        ProgressBar p = new ProgressBar(context);

        Dialog d = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        d.setTitle(title);
        d.setCancelable(cancelable);
        d.setOnCancelListener(cancelListener);
        d.setContentView(p);
        d.show();

        return d;
    }

    /**
     * Key listener shared by these dialogs that consumes the search key.
     */
    public static class SearchKeyIgnoreListener implements DialogInterface.OnKeyListener {

        protected static SearchKeyIgnoreListener mInstance = null;

        protected SearchKeyIgnoreListener() {

        }

        /**
         * Created lazily on the first call and reused after that.
         */
        public static SearchKeyIgnoreListener getInstnace() {
            if (mInstance == null) {
                mInstance = new SearchKeyIgnoreListener();
            }

            return mInstance;
        }

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

            // Returning true consumes the search key. Every other key returns false and keeps its
            // default handling, so back still cancels.
            if (keyCode == KeyEvent.KEYCODE_SEARCH)
                return true;
            else
                return false;
        }
    }

    /**
     * Ids for one dialog preset; every field starts at -1, meaning that part is absent.
     */
    static class DialogResource {
        public int mTitleResId;
        public int mIcon;
        public int mMessageTxtResId;
        public int mPositiveBtnNameResId;
        public int mNegativeBtnNameResId;

        public DialogResource() {
            mTitleResId = -1;
            mIcon = -1;
            mMessageTxtResId = -1;
            mPositiveBtnNameResId = -1;
            mNegativeBtnNameResId = -1;
        }

    }

    /**
     * Activity that owns whichever indicator is current; it is cleared whenever an indicator is
     * dropped.
     */
    private Activity mActivity;

    /**
     * progress dialog
     */
    public void showIndicater(Activity activity, int type, String word) {
        // A spinner-only indicator is dropped before a progress dialog is shown. It is dismissed
        // only while its activity is still alive, but the references are cleared either way.
        if (mSimpleDialog != null) {
            if ( mActivity != null && !mActivity.isFinishing() )
                mSimpleDialog.dismiss();
            mActivity =null;
            mSimpleDialog = null;
        }

        // A null or finishing activity shows nothing, though any spinner-only indicator has
        // already been dropped.
        if (activity != null && !activity.isFinishing() ) {
            // An existing progress dialog is shown again as it is, so it keeps its first message
            // and activity and the word passed here has no effect.
            if (mDialog == null) {
                mActivity = activity;
                mDialog = new ProgressDialog(mActivity);
                mDialog.setMessage(word);
                mDialog.setIndeterminate(true);
                mDialog.setCancelable(true);
                mDialog.setOnKeyListener(SearchKeyIgnoreListener.getInstnace());
            }

            mDialog.show();
        }
    }

    /**
     * hide progress dialog
     */
    public void hideIndecator() {
        // Drops both indicators, so this also hides a dialog from showSimpleIndicater.
        if (mSimpleDialog != null) {
            if ( mActivity != null && !mActivity.isFinishing() )
                mSimpleDialog.dismiss();
            mActivity = null;
            mSimpleDialog = null;
        }

        if ( mDialog != null ) {
            // The dialog is dismissed only if it is showing and its activity is alive; otherwise
            // the reference is just discarded.
            if ( mActivity != null && !mActivity.isFinishing() && mDialog.isShowing() )
                mDialog.dismiss();

            mActivity = null;
            mDialog = null;
        }
    }

    /**
     * show progress Barr
     */
    public Dialog showSimpleIndicater(Activity activity) {
        // A progress dialog is dropped before a spinner-only indicator is shown.
        if ( mDialog != null ) {
            if ( mActivity != null && !mActivity.isFinishing() && mDialog.isShowing() )
                mDialog.dismiss();

            mActivity = null;
            mDialog = null;
        }

        // The activity must not be null because it is dereferenced here. An existing spinner
        // dialog is kept rather than replaced.
        if ( !activity.isFinishing() && mSimpleDialog == null ) {
            mActivity = activity;
            mSimpleDialog = showProgressDialog(activity, null, null, true, true, null);
        }
        // Returns the current spinner dialog, or null when the activity was finishing and none
        // existed.
        return mSimpleDialog;
    }

    /**
     * hide progress Barr
     */
    public void hideSimpleIndicator()
    {
        // Clears both indicators, just as hideIndecator does, only in the opposite order.
        if ( mDialog != null ) {
            if ( mActivity != null && !mActivity.isFinishing() && mDialog.isShowing() )
                mDialog.dismiss();

            mActivity = null;
            mDialog = null;
        }

        if (mSimpleDialog != null) {
            if ( mActivity != null && !mActivity.isFinishing() )
                mSimpleDialog.dismiss();

            mActivity =null;
            mSimpleDialog = null;
        }
    }

    /**
     * Reflects only the progress dialog; a spinner from showSimpleIndicater is not counted.
     */
    public boolean isIndecatorLoading() {
        if ( mDialog == null ) return false;

        return mDialog.isShowing();
    }

}
