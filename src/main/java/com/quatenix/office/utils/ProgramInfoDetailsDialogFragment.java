package com.quatenix.office.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quatenix.office.BuildConfig;
import com.quatenix.office.R;

/**
 * A dialog with the build's facts from BuildConfig. setUpViewClick hides it behind a view:
 * TAP_COUNT taps, each within TAP_INTERVAL ms of the last, open it.
 */
public class ProgramInfoDetailsDialogFragment extends DialogFragment {
    public static final String TAG = "ProgramInfoDetails";

    private static final int TAP_COUNT = 5;
    private static final long TAP_INTERVAL = 500;

    public static void setUpViewClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            private int taps = 0;
            private long lastTapTime = 0;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                taps = (taps > 0 && now - lastTapTime <= TAP_INTERVAL) ? taps + 1 : 1;
                lastTapTime = now;
                if (taps >= TAP_COUNT) {
                    taps = 0;
                    Activity activity = Util.getActivity(v.getContext());
                    if (activity instanceof FragmentActivity) {
                        new ProgramInfoDetailsDialogFragment().show(
                                ((FragmentActivity) activity).getSupportFragmentManager(), TAG);
                    }
                }
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String details = getString(R.string.program_info_details,
                BuildConfig.VERSION_NAME,
                BuildConfig.VERSION_EXTENTION,
                BuildConfig.BRANCH,
                String.valueOf(BuildConfig.REVISION),
                BuildConfig.BUILD_DATETIME,
                BuildConfig.FLAVOR,
                BuildConfig.BUILD_TYPE);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.program_info_title)
                .setMessage(details)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
