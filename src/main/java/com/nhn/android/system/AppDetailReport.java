/*
 * Builds support material for the report mode flag held in mIsReportMode. captureScreenToFile
 * draws a view into a timestamped PNG in the report folder, which getReportDir picks and creates.
 * reportLog puts package, version, device and OS facts in front of the recent logcat output and
 * hands the text to a share chooser. finish only clears the flag.
 */
package com.nhn.android.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;

import com.nhn.android.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Report mode for customer support: while mIsReportMode is set, the base activity's keys save
 * screen shots (in the app's "report" folder), send the app's recent log, and end the mode.
 */
public class AppDetailReport {

    private static final String TAG = "AppDetailReport";
    private static final String REPORT_DIR = "report";
    /**
     * Kept as a string because it is passed straight to logcat's -t option, which keeps only the
     * last 500 lines.
     */
    private static final String LOG_LINES = "500";

    public static boolean mIsReportMode = false;

    /**
     * Ends report mode.
     */
    public static void finish(Context context) {
        mIsReportMode = false;
        Logger.i(TAG, "report mode finished");
    }

    /**
     * Draws the view into a PNG file in the report folder; true when the file was written.
     */
    public static boolean captureScreenToFile(View view) throws IOException {
        // The bitmap takes the view's current size, so a view not laid out yet (width or height 0)
        // makes createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        // Names differ by millisecond; two captures in the same millisecond write the same file.
        File file = new File(getReportDir(view.getContext()), "screen_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        try {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    /**
     * Offers the device and app facts and the app's last log lines to a sending app.
     */
    public static void reportLog(Context context) {
        StringBuilder report = new StringBuilder();
        report.append("package: ").append(context.getPackageName()).append('\n');
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            report.append("version: ").append(pi.versionName).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, "package info", e);
        }
        report.append("device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        report.append("os: Android ").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n\n");

        try {
            // -d dumps the buffer and exits, so readLine reaches the end instead of waiting for
            // new lines; -v time adds a time stamp to each line.
            Process process = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-v", "time", "-t", LOG_LINES});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    report.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            Logger.e(TAG, "reading the log failed", e);
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, "Report " + context.getPackageName());
        send.putExtra(Intent.EXTRA_TEXT, report.toString());
        Intent chooser = Intent.createChooser(send, "Report");
        // Needed because the context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private static File getReportDir(Context context) {
        File dir = context.getExternalFilesDir(REPORT_DIR);
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // folder is used then. If mkdirs fails, the later FileOutputStream throws.
        if (dir == null) {
            dir = new File(context.getFilesDir(), REPORT_DIR);
        }
        dir.mkdirs();
        return dir;
    }
}
