package me.pqpo.smartcropperlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Stand-in for SmartCropper (me.pqpo.smartcropperlib, not on Maven Central; the library crops in
 * native code). The perspective crop is done with Matrix.setPolyToPoly. Corner scanning is not
 * provided: the app uses its own detector.
 */
public class SmartCropper {

    /** The app fork's callback for the frames of an animated crop. */
    public interface CropCallback {
        void onCropped(Bitmap bitmap, boolean finished);
    }

    /**
     * Cuts the quad (left-top, right-top, right-bottom, left-bottom) out of the image and
     * straightens it into a bitmap sized by the mean lengths of its opposite edges.
     */
    public static Bitmap crop(Bitmap srcBmp, Point[] cropPoints) {
        if (srcBmp == null || cropPoints == null) {
            throw new IllegalArgumentException("srcBmp and cropPoints cannot be null");
        }
        if (cropPoints.length != 4) {
            throw new IllegalArgumentException("The length of cropPoints must be 4, and sort by leftTop, rightTop, rightBottom, leftBottom");
        }
        Point lt = cropPoints[0], rt = cropPoints[1], rb = cropPoints[2], lb = cropPoints[3];
        int width = (int) ((distance(lt, rt) + distance(lb, rb)) / 2);
        int height = (int) ((distance(lt, lb) + distance(rt, rb)) / 2);
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        float[] src = {lt.x, lt.y, rt.x, rt.y, rb.x, rb.y, lb.x, lb.y};
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap cropBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropBitmap).drawBitmap(srcBmp, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropBitmap;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
