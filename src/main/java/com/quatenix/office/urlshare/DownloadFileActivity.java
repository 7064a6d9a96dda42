/*
 * Downloads a file named by a link that opens this screen, then opens it in the document viewer.
 * handleIntent takes the "url" query parameter from an intent whose URI uses the app's own scheme.
 * downloadFile passes it to the application's UrlShareController, which fetches it asynchronously
 * through a cache folder into the public Downloads folder while a cancellable spinner shows. On
 * success the callback starts MainActivity with the local path and finishes. On failure it shows a
 * popup, and dismissing the popup opens the start screen and finishes with RESULT_DOWNLOAD_FAIL.
 * The active flag, kept by onStart and onStop, decides whether that popup shows at once or waits
 * in pendingFailurePopup for the next onStart.
 */
package com.quatenix.office.urlshare;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.quatenix.office.Logger;
import com.quatenix.office.MainActivity;
import com.quatenix.office.NaverOfficeApplication;
import com.quatenix.office.R;
import com.quatenix.office.VariantUtil;
import com.quatenix.office.utils.ConfirmPopupWindow2;
import com.quatenix.office.utils.Util;

import java.io.File;

public class DownloadFileActivity extends AppCompatActivity {

    /**
     * Result code for a bad link or a failed download; at 2 it differs from RESULT_OK (-1) and
     * RESULT_CANCELED (0), so a caller can tell it apart.
     */
    private static final int RESULT_DOWNLOAD_FAIL = 2;

    private ProgressDialog progressDlg;
    /** The failure popup of a download that ended while the screen was stopped. */
    private ConfirmPopupWindow2 pendingFailurePopup;
    /**
     * Static, so one flag is shared by every instance of this screen; it is true only between
     * onStart and onStop, and the download callback reads it before showing a popup.
     */
    static boolean active = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        Util.logIntent(getIntent(), "download-request");

        String progressMsg = getResources().getString(R.string.message_wait);
        progressDlg = Util.createSimpleSpinnerProgressDialog(this, progressMsg);
        // Cancelling the spinner, for example with the back key, finishes the screen; a download
        // still running then reaches a callback that sees isFinishing() and returns.
        progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        progressDlg.show();

        // False means nothing was started: no intent data, a different scheme, or no url
        // parameter, such as a link with the app's scheme but only "?id=5"; the screen then closes
        // at once with code 2.
        boolean result = handleIntent();
        if (!result) {
            setResult(RESULT_DOWNLOAD_FAIL);
            finish();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
        // Shows a failure that arrived while the screen was stopped, then clears the field so it
        // is shown only once.
        if (pendingFailurePopup != null) {
            pendingFailurePopup.show();
            pendingFailurePopup = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the spinner's window from outliving the activity it belongs to.
        if (progressDlg != null && progressDlg.isShowing()) {
            progressDlg.dismiss();
        }

        super.onDestroy();
    }

    private boolean handleIntent() {
        boolean handled = false;
        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                // getScheme() returns null for a URI without a scheme, so null is checked before
                // comparing.
                if ((scheme != null) && (scheme.equals(getString(R.string.app_scheme)))) {
                    // Null when the parameter is absent; a present parameter comes back decoded.
                    String url = data.getQueryParameter("url");
                    if (url != null) {
                        Logger.d("url : %s", url);

                        downloadFile(url);

                        handled = true;
                    }
                }
            }
        }
        return handled;
    }

    public void downloadFile(String url) {
        final DownloadFileActivity activity = this;
        File cacheDir = new File(getCacheDir(), "cloud_download_temp");
        // The Downloads path is taken as a string and wrapped again as a new File for the output
        // folder.
        File outputDir =
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath());

        NaverOfficeApplication app = (NaverOfficeApplication) getApplicationContext();
        UrlShareController urlShareController = app.getUrlShareController();

        urlShareController.downloadFileAsync(url, cacheDir, outputDir, new DownloadFileCallback() {
            @Override
            public void downloadFinished(DownloadFileResult result) {
                // Cancelled by the user (the screen is closing): the file is not opened.
                if (activity.isFinishing()) {
                    return;
                }

                // Success needs both an errorCode of 0 and a non-null file; a 0 code with no file
                // takes the failure branch.
                if (result.errorCode == 0 && result.localFile != null) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.putExtra("filepath", result.localFile.getAbsolutePath());
                    intent.setData(Uri.parse("file://" + result.localFile.getAbsolutePath()));
                    intent = Util.updateLocalPath(activity, intent);

                    // NEW_TASK with MULTIPLE_TASK opens the viewer in a task of its own;
                    // FORWARD_RESULT passes this screen's result target to the viewer.
                    intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_FORWARD_RESULT
                        );
                    activity.startActivity(intent);

                    finish();
                } else {
                    activity.getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                    final ConfirmPopupWindow2 win = new ConfirmPopupWindow2(activity);
                    win.setTitle(R.string.information);
                    win.setMessage(R.string.msg_failure);
                    // With only the apply button left, which just dismisses, every way out runs
                    // the dismiss listener below.
                    win.setCancelButtonVisibility(false);
                    win.setApplyButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            win.dismiss();
                        }
                    });
                    win.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Intent intent =
                                new Intent(activity, VariantUtil.getStartScreenActivityClass());
                            intent.addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                                );
                            // The failure code is set before finish(), so the caller receives 2
                            // and not the default.
                            DownloadFileActivity.this.setResult(RESULT_DOWNLOAD_FAIL);
                            activity.startActivity(intent);

                            finish();
                        }
                    });
                    if (progressDlg.isShowing()) {
                        progressDlg.dismiss();
                    }
                    // Showing a popup on a stopped screen is avoided; the next onStart shows the
                    // stored one.
                    if (active) {
                        win.show();
                    } else {
                        pendingFailurePopup = win;
                    }
                    Logger.d("fail : %d, %s", result.errorCode, result.localFile);
                }
            }
        });

    }

}
