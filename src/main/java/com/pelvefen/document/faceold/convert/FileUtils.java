package com.pelvefen.document.faceold.convert;

import android.content.Context;
import android.graphics.Bitmap;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The fixed image files of the face flow: the primary (first face) and secondary (second face)
 * photos, rewritten at each step, and named files such as the share image. Writes are
 * synchronous.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final String PRIMARY = "old_primary.jpg";
    private static final String SECONDARY = "old_secondary.jpg";

    public static String getPrimaryPath(Context context) {
        return new File(context.getFilesDir(), PRIMARY).getAbsolutePath();
    }

    public static String getSecondaryPath(Context context) {
        return new File(context.getFilesDir(), SECONDARY).getAbsolutePath();
    }

    public static void saveBitmapToPrimary(Context context, Bitmap bitmap) {
        saveBitmap(bitmap, getPrimaryPath(context));
    }

    public static void saveBitmapToSecondary(Context context, Bitmap bitmap) {
        saveBitmap(bitmap, getSecondaryPath(context));
    }

    public static void saveBytesToPrimary(Context context, byte[] data) {
        saveBytes(data, getPrimaryPath(context));
    }

    public static void saveBytesToSecondary(Context context, byte[] data) {
        saveBytes(data, getSecondaryPath(context));
    }

    /**
     * A file shared with other apps, so it lies in the folder the FileProvider serves.
     */
    public static String getFilePath(String name) {
        return new File(LeApplication.getInstance().getFilesDir(), name).getAbsolutePath();
    }

    public static void saveBitmapToFile(Bitmap bitmap, String name) {
        saveBitmap(bitmap, getFilePath(name));
    }

    private static void saveBitmap(Bitmap bitmap, String path) {
        FileUtil.saveBitmap(new File(path), bitmap);
    }

    private static void saveBytes(byte[] data, String path) {
        try {
            OutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.logThrowable(TAG, e);
        }
    }
}
