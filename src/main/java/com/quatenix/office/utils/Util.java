package com.quatenix.office.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatenix.office.FileManager;
import com.quatenix.office.Logger;
import com.quatenix.office.R;
import com.quatenix.office.cloud.NDrive;
import com.quatenix.office.persist.History;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens: views and action bar, intents and the cloud drive's
 * "additionalinfo" bundle, files and streams.
 */
public class Util {
    public static final String EXTRA_ADDITIONAL_INFO = "additionalinfo";

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * The full size of the display in pixels, system bars included.
     */
    public static Point getRealScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Removes the insets and padding the action bar's toolbar keeps around its custom view, so the
     * custom view fills the bar.
     */
    public static void setActionbarPadding0(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null || actionBar.getCustomView() == null) {
            return;
        }
        ViewParent parent = actionBar.getCustomView().getParent();
        if (parent instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) parent;
            toolbar.setContentInsetsAbsolute(0, 0);
            toolbar.setPadding(0, 0, 0, 0);
        }
    }

    public static void setTextViewText(View parent, int id, int stringId) {
        setTextViewText(parent.findViewById(id), stringId);
    }

    public static void setTextViewText(View view, int stringId) {
        ((TextView) view).setText(stringId);
    }

    /**
     * The whole asset as UTF-8 text, or null when it can't be read.
     */
    public static String readContents(AssetManager assets, String fileName) {
        InputStream in = null;
        try {
            in = assets.open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileManager.copyStream(in, out);
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.e(e);
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isEmptyOrSpace(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * True on a small or normal screen (a phone), false on large and extra-large ones (tablets).
     */
    public static boolean isPhoneSize(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Turns off the splitting of touches over several children in every view group of the window,
     * so two views can't be pressed at once.
     */
    public static void disableMultiTouchViews(Activity activity) {
        disableMultiTouch(activity.getWindow().getDecorView());
    }

    private static void disableMultiTouch(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.setMotionEventSplittingEnabled(false);
            for (int i = 0; i < group.getChildCount(); i++) {
                disableMultiTouch(group.getChildAt(i));
            }
        }
    }

    /**
     * Deletes the copies DocumentProviderUtil made that are older than the given number of days.
     */
    public static void deleteContentTempFiles(Context context, int days) {
        File[] files = DocumentProviderUtil.getTempDir(context).listFiles();
        if (files == null) {
            return;
        }
        long limit = System.currentTimeMillis() - days * DAY_MILLIS;
        for (File file : files) {
            if (file.isFile() && file.lastModified() < limit) {
                if (!file.delete()) {
                    Logger.d("temp file not deleted : %s", file);
                }
            }
        }
    }

    /**
     * Starts the installed app of the package for a result (request), else opens its store page
     * for a result (installRequest): the market: link, or the web page when nothing takes that.
     */
    public static void startActivityOrMoveToPlayStore(Activity activity, String packageName,
                                                      int request, int installRequest) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            try {
                activity.startActivityForResult(launch, request);
                return;
            } catch (ActivityNotFoundException e) {
                Logger.e(e);
            }
        }

        String[] prefixes = new String[] {
                "market://details?id=",
                "http://play.google.com/store/apps/details?id="
        };
        for (String prefix : prefixes) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(prefix + packageName));
                activity.startActivityForResult(intent, installRequest);
                return;
            } catch (ActivityNotFoundException e) {
                // try the next prefix
            }
        }
    }

    /**
     * Logs the intent's action, data and extras (sorted by key) under the given label.
     */
    public static void logIntent(Intent intent, String label) {
        StringBuilder builder = new StringBuilder();
        builder.append('[').append(label).append("] ");
        if (intent == null) {
            builder.append("intent null");
        } else {
            builder.append("action : ").append(intent.getAction())
                    .append(", data : ").append(intent.getData());
            Bundle extras = intent.getExtras();
            if (extras != null) {
                List<String> keys = new ArrayList<String>(extras.keySet());
                Collections.sort(keys);
                for (String key : keys) {
                    builder.append("\n    ").append(key).append(" : ").append(extras.get(key));
                }
            }
        }
        Logger.d(builder.toString());
    }

    /**
     * Asks the drive app, for a result, about the file of a recent drive entry: the bookmark uri
     * of NDrive with the entry's "additionalinfo". Without the drive app its install page opens.
     */
    public static void requestNdriveFileInfo(Activity activity, History history, int request) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(NDrive.createBookmarkUri());
        intent.putExtra(EXTRA_ADDITIONAL_INFO, history.getAdditionalinfo());
        logIntent(intent, "request ndrive file info");
        NDrive.startNdriveOrMoveToInstallPage(activity, intent, request);
    }

    /**
     * The cloud drive's facts about a document: the "additionalinfo" Bundle extra, or null.
     */
    public static Bundle getAdditionalInfo(Intent intent) {
        return (intent == null) ? null : intent.getBundleExtra(EXTRA_ADDITIONAL_INFO);
    }

    /**
     * The uri "ndrive://" + drive path of the document in the "additionalinfo" Bundle (its "href",
     * else its "subpath"), as the form viewer writes its "ndrivePath"; null without a path.
     */
    public static Uri getUriFromBundle(Intent intent) {
        Bundle bundle = getAdditionalInfo(intent);
        if (bundle == null) {
            return null;
        }
        Object path = bundle.get("href");
        if (path == null || isEmptyOrSpace(path.toString())) {
            path = bundle.get("subpath");
        }
        if (path == null || isEmptyOrSpace(path.toString())) {
            return null;
        }
        return Uri.parse("ndrive://" + path);
    }

    /**
     * Refuses a page whose certificate fails, as the WebView does by default.
     */
    public static void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        Logger.d("ssl error : %s", error);
        handler.cancel();
    }

    /**
     * The activity a context stands for (unwrapping context wrappers), or null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A spinner progress dialog with the message, not yet shown.
     */
    public static ProgressDialog createSimpleSpinnerProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Gives the intent's file (its "filepath" extra, else its file: data) one canonical path in
     * both places, so the document screen and the recent list see the same file.
     */
    public static Intent updateLocalPath(Activity activity, Intent intent) {
        String path = intent.getStringExtra("filepath");
        Uri data = intent.getData();
        if (path == null && data != null && "file".equals(data.getScheme())) {
            path = data.getPath();
        }
        if (path != null) {
            File file = new File(path);
            try {
                file = file.getCanonicalFile();
            } catch (IOException e) {
                Logger.e(e);
            }
            intent.putExtra("filepath", file.getAbsolutePath());
            intent.setData(Uri.fromFile(file));
        }
        return intent;
    }

    /**
     * The file-type icon for a file name, by its extension.
     */
    public static int getIconFromFilePath(String path) {
        String ext = "";
        if (path != null) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0) {
                ext = path.substring(dot + 1).toLowerCase(Locale.US);
            }
        }
        if (ext.equals("doc") || ext.equals("docx")) {
            return R.drawable.ic_filetype_word;
        } else if (ext.equals("ppt") || ext.equals("pptx")) {
            return R.drawable.ic_filetype_slide;
        } else if (ext.equals("xls") || ext.equals("xlsx")) {
            return R.drawable.ic_filetype_cell;
        } else if (ext.equals("nfrm")) {
            return R.drawable.ic_filetype_form;
        }
        return R.drawable.ic_filetype_etc;
    }

    /**
     * A file named like the given one that does not exist yet in the folder ("a.txt", then
     * "a (1).txt", "a (2).txt", ...). The folder is made when missing; the file is not.
     */
    public static File getUniqueFile(File dir, String name) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, name);
        if (!file.exists()) {
            return file;
        }

        int dot = name.lastIndexOf('.');
        String base = (dot > 0) ? name.substring(0, dot) : name;
        String ext = (dot > 0) ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            file = new File(dir, base + " (" + i + ")" + ext);
            if (!file.exists()) {
                return file;
            }
        }
    }

    /**
     * Copies the file's bytes to the target; false when it fails.
     */
    public static boolean copyFile(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            return FileManager.copyStream(in, out);
        } catch (IOException e) {
            Logger.e(e);
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        FileManager.close(closeable);
    }
}
