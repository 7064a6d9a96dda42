/*
 * Copies bundled raw resources and assets into the app's private files directory so other code can
 * work with a real file path. templateFilePath writes a new-document template for "word", "slide"
 * or "cell" under template_files. fontFilePath copies a named asset font once and reuses it on
 * later calls. Both go through copyRawResFile or copyAssetFile, which open the source, stream it
 * with copyStream in 4096-byte chunks and close both streams through close. An IOException is
 * swallowed and shows up only as a false result or a null path.
 */
package com.quatenix.office;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager {
    public static final String TEMPLATE_DIR_NAME = "template_files";

    private static final int BUFSIZE = 4096;

    /**
     * create a file of document template
     *
     * @param context
     * @param doctype
     * @return template filepath
     */
    public static String templateFilePath(Context context, String doctype) {
        // A null doctype returns null before any directory or file is touched.
        if (doctype == null) {
            return null;
        }
        // The template directory is created on demand so the FileOutputStream opened during the
        // copy has a parent directory to write into.
        File templateDir = getTemplateDirRoot(context);
        if (!templateDir.exists()) {
            templateDir.mkdirs();
        }

        // resId stays 0 for any doctype other than the three below, and copyRawResFile then
        // returns false without writing; the file name is the localized new-document title plus
        // the extension, e.g. title + ".docx" for "word".
        int resId = 0;
        String outFileName = context.getResources().getString(R.string.new_doc_title);

        if (doctype.equals("word")) {
            resId = R.raw.template_naver_docx;
            outFileName += ".docx";
        } else if (doctype.equals("slide")) {
            resId = R.raw.template_pptx;
            outFileName += ".pptx";
        } else if (doctype.equals("cell")) {
            resId = R.raw.template_xlsx;
            outFileName += ".xlsx";
        }
        // FileOutputStream truncates an existing file, so a second request for the same doctype
        // overwrites the earlier template copy at the same path.
        File file = new File(templateDir, outFileName);
        copyRawResFile(context.getResources(), resId, file);

        return file.getAbsolutePath();
    }

    /**
     * get doc template root.
     *
     * @param context
     * @return
     */
    public static File getTemplateDirRoot(Context context) {
        File filesDir = context.getFilesDir();
        return new File(filesDir, TEMPLATE_DIR_NAME);
    }

    /**
     * create a font file
     *
     * @param context
     * @param fontname
     * @return
     */
    public static String fontFilePath(Context context, String fontname) {
        if (fontname == null) {
            return null;
        }
        AssetManager am = context.getResources().getAssets();
        String filePath = context.getFilesDir().getAbsolutePath();
        File fileDir = new File(filePath);

        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        // The font keeps its asset name directly under filesDir, e.g. fontname "a.ttf" maps to
        // <filesDir>/a.ttf.
        filePath += File.separator + fontname;
        File file = new File(filePath);
        // An existing file is taken as a finished copy, so a font is copied only until a file with
        // that name exists and is reused after that.
        if (!file.exists()) {
            boolean success = copyAssetFile(am, fontname, file);
            Logger.d("copy font : %s  (%b)", file.getAbsolutePath(), success);
            // A copy that failed partway leaves no truncated font to be reused later.
            if (!success) {
                file.delete();
            }
        } else {
            Logger.d("skip font : %s", file.getAbsolutePath());
        }

        // This final check turns both a failed copy and a deleted partial file into a null return.
        if (!file.exists()) {
            filePath = null;
        }
        return filePath;
    }

    /**
     * copy an asset file
     *
     * @param assetMgr
     * @param assetName
     * @param outputFile
     * @return
     */
    public static boolean copyAssetFile(AssetManager assetMgr, String assetName, File outputFile) {
        InputStream is = null;
        OutputStream os = null;
        boolean result = false;

        try {
            is = assetMgr.open(assetName, AssetManager.ACCESS_STREAMING);
            if (is != null) {
                os = new FileOutputStream(outputFile);
                // result becomes true only when copyStream finishes; an IOException from open,
                // file creation, read or write leaves it false.
                result = copyStream(is, os);
            }
        } catch (IOException e) {
        } finally {
            close(is);
            close(os);
        }
        return result;
    }

    /**
     * copy an inputStream to an outputStream
     *
     * @param is
     * @param os
     */
    public static boolean copyStream(InputStream is, OutputStream os) throws IOException {
        if (is == null || os == null) {
            return false;
        }
        byte[] buffer = new byte[BUFSIZE];
        int length;
        // The loop ends when read returns -1 at the end of the stream, writing only the bytes
        // actually read in each pass.
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
        os.flush();
        return true;
    }

    /**
     * Null is ignored and close failures are swallowed, so finally blocks can pass streams that
     * were never opened.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    public static boolean copyRawResFile(Resources res, int resId, File outputFile) {
        // resId <= 0 rejects the 0 that templateFilePath leaves for an unrecognized doctype.
        if ((res == null) || resId <= 0) {
            return false;
        }
        InputStream is = null;
        OutputStream os = null;
        boolean result = false;

        try {
            is = res.openRawResource(resId);
            os = new FileOutputStream(outputFile);
            // result is set true once copyStream returns without an IOException.
            copyStream(is, os);
            result = true;
        } catch (IOException e) {
        } finally {
            close(is);
            close(os);
        }

        return result;
    }
}
