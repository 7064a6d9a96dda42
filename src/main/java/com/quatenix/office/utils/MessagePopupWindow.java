package com.quatenix.office.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * An information dialog: title, message and an OK button that closes it.
 */
public class MessagePopupWindow {
    private final Activity activity;
    private CharSequence title;
    private CharSequence message;

    public MessagePopupWindow(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(int titleId) {
        this.title = activity.getString(titleId);
    }

    public void setMessage(int messageId) {
        this.message = activity.getString(messageId);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
