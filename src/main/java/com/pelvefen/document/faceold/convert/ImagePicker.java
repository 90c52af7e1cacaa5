package com.pelvefen.document.faceold.convert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.pelvefen.document.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a face photo from the gallery. The result comes back to the activity's onActivityResult
 * under the request code given.
 */
public class ImagePicker {
    private static final String TAG = "ImagePicker";

    public static void startPick(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies the picked image to a file of this app and returns its path, or null when it cannot
     * be read.
     */
    public static String getPath(Context context, Intent data) {
        if (data.getData() == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "old_picked.jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.logThrowable(TAG, e);
            return null;
        }
    }
}
