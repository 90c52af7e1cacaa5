package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app's fork of Google's CameraView (com.google.android.cameraview, not on Maven
 * Central). The camera is a device, so this is a plain view with no preview: start()/stop()
 * report the camera as opened/closed, facing and flash are only stored, focus settings are
 * ignored.
 *
 * takePicture() delivers, on the main thread, the bytes of the image file named by the Java
 * system property {@code cameraview.picture}; without that property it delivers a generated
 * 480x640 grey frame encoded as JPEG. If the named file cannot be read the picture is null.
 * The third argument of onPictureTaken is 1 for a front-camera shot (to be mirrored), else 0.
 */
public class CameraView extends FrameLayout {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;

    /** Callbacks of the camera. The fork's extra events have no action by default. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data, int type) {
        }

        /** A capture starts. */
        public void onStartTake() {
        }

        /** The camera cannot be used. */
        public void onCameraFailed() {
        }

        public void onCameraError(RuntimeException e) {
        }

        /** A manual focus at the given point. */
        public void onFocus(float x, float y) {
        }

        /** The Camera2 API failed; Camera1 should be used next time. */
        public void onCamera2Failed() {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean opened;
    private int facing = FACING_BACK;
    private int flash = FLASH_OFF;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        opened = true;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (!opened) {
            return;
        }
        opened = false;
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFlash() {
        return flash;
    }

    public void setAutoFocus(boolean autoFocus) {
    }

    public void setManualFocusable(boolean manualFocusable) {
    }

    public void setIsOnlyUseCamera1(boolean onlyUseCamera1) {
    }

    public void setMaxPictureSize(boolean maxPictureSize) {
    }

    public void takePicture() {
        if (!opened) {
            return;
        }
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onStartTake();
        }
        final byte[] data = readPicture();
        final int type = facing == FACING_FRONT ? 1 : 0;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Callback callback : new ArrayList<>(callbacks)) {
                    callback.onPictureTaken(CameraView.this, data, type);
                }
            }
        });
    }

    private static byte[] readPicture() {
        String path = System.getProperty("cameraview.picture");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (path == null) {
            Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.GRAY);
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            frame.recycle();
            return out.toByteArray();
        }
        try (InputStream in = new FileInputStream(new File(path))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
