package com.quatenix.office.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A confirm dialog: title, message, an OK (apply) button and a cancel button that can be hidden.
 * Either button closes it; the dismiss listener hears every way it closes.
 */
public class ConfirmPopupWindow2 {
    private final Activity activity;
    private int titleId;
    private int messageId;
    private boolean cancelButtonVisible = true;
    private DialogInterface.OnClickListener applyListener;
    private DialogInterface.OnDismissListener dismissListener;
    private AlertDialog dialog;

    public ConfirmPopupWindow2(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(int titleId) {
        this.titleId = titleId;
    }

    public void setMessage(int messageId) {
        this.messageId = messageId;
    }

    public void setCancelButtonVisibility(boolean visible) {
        this.cancelButtonVisible = visible;
    }

    public void setApplyButtonClickListener(DialogInterface.OnClickListener listener) {
        this.applyListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        if (messageId != 0) {
            builder.setMessage(messageId);
        }
        builder.setPositiveButton(android.R.string.ok, applyListener);
        if (cancelButtonVisible) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        dialog = builder.create();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
