package com.pelvefen.document.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Sampled decoding, EXIF rotation and Base64 of image files.
 */
public class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    /**
     * Decodes path with the largest power-of-two sample size that keeps the longer side at least
     * maxSide, e.g. a 4000px photo at 1080 is sampled by 2 to 2000px. Null when it can't be
     * decoded.
     */
    public static Bitmap decodeBitmap(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (maxSide > 0 && longSide / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    public static Bitmap loadScaledBitmap(String path, int maxSide) {
        return decodeBitmap(path, maxSide);
    }

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) stored in the file's EXIF data; 0 when
     * there is none or it can't be read.
     */
    public static int getExifOrientation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
            return 0;
        }
    }

    public static int getRotation(String path) {
        return getExifOrientation(path);
    }

    public static int getRotationDegree(String path) {
        return getExifOrientation(path);
    }

    /**
     * A new bitmap turned clockwise by degrees; the source is left as is. Null when memory runs
     * out.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            Logger.error(TAG, e);
            return null;
        }
    }

    /**
     * The file's bytes in Base64 without line breaks; null when it can't be read.
     */
    public static String toBase64(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Base64.encodeToString(data, 0, read, Base64.NO_WRAP);
        } catch (IOException e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String encodeImage(String path) {
        return toBase64(path);
    }
}
