/*
 * Shows the bitmap fit-centred and keeps four corner points in bitmap pixels; bitmapToView maps
 * them through the drawable scale, image matrix and padding for drawing and for finding the
 * touched corner, and its inverse maps a drag back into the bitmap, clamped to its bounds. Drawing
 * and dragging happen only while canDrawPL is set and a bitmap is shown.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import me.pqpo.smartcropperlib.SmartCropper;

/**
 * Stand-in for SmartCropper's CropImageView with the app fork's extra members
 * (me.pqpo.smartcropperlib, not on Maven Central). It shows the bitmap with four corner points
 * (left-top, right-top, right-bottom, left-bottom, in bitmap pixels) joined by lines; touching
 * near a point drags it. crop() cuts the quad out with SmartCropper.crop.
 */
public class CropImageView extends ImageView {
    private Point[] cropPoints;
    private boolean canDrawPL = true;
    private boolean pointsMoved;
    private int rotateAngle;
    private int dragIndex = -1;
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
        density = getResources().getDisplayMetrics().density;
        pointPaint.setColor(Color.parseColor("#FF00BCD4"));
        linePaint.setColor(Color.parseColor("#FF00BCD4"));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
    }

    /** Shows the bitmap with the corners given as 8 floats: x,y of LT, RT, RB, LB. */
    public void setImageToCrop(Bitmap bitmap, float[] points) {
        setImageBitmap(bitmap);
        Point[] p = new Point[4];
        for (int i = 0; i < 4; i++) {
            p[i] = new Point((int) points[2 * i], (int) points[2 * i + 1]);
        }
        setCropPoints(p);
    }

    /** Puts the four points on the corners of the bitmap. */
    public void setFullImgCrop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        setCropPoints(new Point[]{new Point(0, 0), new Point(w, 0), new Point(w, h), new Point(0, h)});
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }

    public void setCropPoints(Point[] points) {
        cropPoints = points;
        pointsMoved = false;
        invalidate();
    }

    public void setImgCropPoints(Point[] points) {
        setCropPoints(points);
    }

    /** The quad cut out of the shown bitmap, or null without a bitmap or a valid quad. */
    public Bitmap crop() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || !canRightCrop()) {
            return null;
        }
        return SmartCropper.crop(bitmap, cropPoints);
    }

    /** True when the four points form a convex quad. */
    public boolean canRightCrop() {
        if (cropPoints == null || cropPoints.length != 4) {
            return false;
        }
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            Point a = cropPoints[i], b = cropPoints[(i + 1) % 4], c = cropPoints[(i + 2) % 4];
            if (a == null || b == null || c == null) {
                return false;
            }
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            int s = Long.signum(cross);
            if (s == 0 || (sign != 0 && s != sign)) {
                return false;
            }
            sign = s;
        }
        return true;
    }

    /** True once the user has dragged a point since the points were last set. */
    public boolean isCropPointsChanged() {
        return pointsMoved;
    }

    /** Whether the points and lines are drawn. */
    public void setCanDrawPL(boolean canDrawPL) {
        this.canDrawPL = canDrawPL;
        invalidate();
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Maps bitmap pixels to view coordinates. */
    private Matrix bitmapToView() {
        Matrix matrix = new Matrix();
        Bitmap bitmap = getBitmap();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            matrix.setScale(getDrawable().getIntrinsicWidth() / (float) bitmap.getWidth(),
                    getDrawable().getIntrinsicHeight() / (float) bitmap.getHeight());
        }
        matrix.postConcat(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    private float[] viewPoints() {
        float[] pts = new float[8];
        for (int i = 0; i < 4; i++) {
            pts[2 * i] = cropPoints[i].x;
            pts[2 * i + 1] = cropPoints[i].y;
        }
        bitmapToView().mapPoints(pts);
        return pts;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the closed outline and the corner dots are drawn here; SmartCropper's view can also
        // draw a mask, guide lines and a magnifier.
        super.onDraw(canvas);
        if (!canDrawPL || cropPoints == null || cropPoints.length != 4 || getBitmap() == null) {
            return;
        }
        float[] pts = viewPoints();
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        for (int i = 1; i < 4; i++) {
            path.lineTo(pts[2 * i], pts[2 * i + 1]);
        }
        path.close();
        canvas.drawPath(path, linePaint);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(pts[2 * i], pts[2 * i + 1], 8 * density, pointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canDrawPL || cropPoints == null || cropPoints.length != 4 || getBitmap() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            // Only corners can be grabbed here, the nearest one within 48 dp; SmartCropper's view
            // can also drag the midpoints of edges.
            case MotionEvent.ACTION_DOWN:
                float[] pts = viewPoints();
                double best = 48 * density;
                dragIndex = -1;
                for (int i = 0; i < 4; i++) {
                    double d = Math.hypot(event.getX() - pts[2 * i], event.getY() - pts[2 * i + 1]);
                    if (d < best) {
                        best = d;
                        dragIndex = i;
                    }
                }
                return dragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex < 0) {
                    return false;
                }
                Matrix inverse = new Matrix();
                bitmapToView().invert(inverse);
                float[] p = {event.getX(), event.getY()};
                inverse.mapPoints(p);
                Bitmap bitmap = getBitmap();
                int x = Math.round(Math.max(0, Math.min(bitmap.getWidth(), p[0])));
                int y = Math.round(Math.max(0, Math.min(bitmap.getHeight(), p[1])));
                cropPoints[dragIndex].set(x, y);
                pointsMoved = true;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dragged = dragIndex >= 0;
                dragIndex = -1;
                return dragged;
            default:
                return super.onTouchEvent(event);
        }
    }
}
