package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Stand-in for GPUImage 2.1.0 (jp.co.cyberagent.android.gpuimage). The real library renders with
 * OpenGL ES, which Robolectric (and any host without a GPU) lacks, so this stand-in takes its
 * place in the build and applies the filters on the CPU (see GPUImageFilter.filterBitmap).
 * A GLSurfaceView given to it gets no GL renderer; it shows the filtered image as its
 * background instead.
 */
public class GPUImage {

    public enum ScaleType {CENTER_INSIDE, CENTER_CROP}

    private GPUImageFilter filter = new GPUImageFilter();
    private Bitmap currentBitmap;
    private GLSurfaceView glSurfaceView;
    private ScaleType scaleType = ScaleType.CENTER_CROP;
    private volatile boolean renderPending;

    public GPUImage(Context context) {
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        // No renderer is set, so the view must not pass surface events to its (absent) GL thread.
        view.getHolder().removeCallback(view);
        requestRender();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        requestRender();
    }

    /** Keeps its own copy, as the library keeps its texture: the caller may recycle the bitmap. */
    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
        requestRender();
    }

    public void deleteImage() {
        currentBitmap = null;
        requestRender();
    }

    /** Shows the current image through the current filter in the GLSurfaceView, if one is set. */
    public void requestRender() {
        final GLSurfaceView view = glSurfaceView;
        if (view == null || renderPending) {
            return;
        }
        renderPending = true;
        view.post(new Runnable() {
            @Override
            public void run() {
                renderPending = false;
                Bitmap image = currentBitmap;
                Bitmap shown = image == null || image.isRecycled() ? null : getBitmapWithFilterApplied(image);
                view.setBackground(shown == null ? null : new BitmapDrawable(view.getResources(), shown));
            }
        });
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(currentBitmap);
    }

    /** A new bitmap: the given one through the current filter. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        filter.ifNeedInit();
        Bitmap result = filter.filterBitmap(bitmap);
        return result == bitmap ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : result;
    }
}
