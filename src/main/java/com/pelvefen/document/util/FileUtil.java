package com.pelvefen.document.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.comom.Doc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The app's folders, the image file of a doc, file names, JPEG writing and deletion. Folders live
 * in the app's external files dir, or in its files dir when external storage is unavailable, and
 * are created when asked for.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    public static File getPictureDir() {
        return getDir("picture");
    }

    public static File getCropDir() {
        return getDir("crop");
    }

    /**
     * Work folder for converted documents (HTML and their images).
     */
    public static File getWorkDir() {
        return getDir("work");
    }

    public static String getPdfDir() {
        return getDir("pdf").getAbsolutePath();
    }

    public static String getPdfCacheDir() {
        return getDir("pdf_cache").getAbsolutePath();
    }

    private static File getDir(String name) {
        Context context = LeApplication.getInstance();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The current image of a doc: the edited image (tempPath), else the cropped one, else the
     * original, taking the first whose file exists. Null when none exists.
     */
    public static String getFilePath(Doc doc) {
        if (exists(doc.tempPath)) {
            return doc.tempPath;
        }
        if (exists(doc.getCropPath())) {
            return doc.getCropPath();
        }
        if (exists(doc.getOriginPath())) {
            return doc.getOriginPath();
        }
        return null;
    }

    public static String getDocPath(Doc doc) {
        return getFilePath(doc);
    }

    /**
     * The page image to export: the cropped image if its file exists, else the original.
     */
    public static String getDocImagePath(Doc doc) {
        return exists(doc.getCropPath()) ? doc.getCropPath() : doc.getOriginPath();
    }

    private static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The last path element, e.g. "a.jpg" for "/x/y/a.jpg".
     */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /**
     * False for an empty name or one holding / \ : * ? " < > | or a control character.
     */
    public static boolean isValidFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x20 || c == 0x7F || "/\\:*?\"<>|".indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes bitmap as a JPEG at quality 100. A failure is only logged.
     */
    public static void saveBitmap(File file, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Logger.error(TAG, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Empty paths are ignored.
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            new File(path).delete();
        }
    }

    public static void deleteFiles(List<String> paths) {
        for (String path : paths) {
            deleteFile(path);
        }
    }

    public static void delete(List<String> paths) {
        deleteFiles(paths);
    }
}
