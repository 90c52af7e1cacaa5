package com.pelvefen.document.faceold.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.pelvefen.document.R;

/**
 * Shows the share image with a share button. The sharing itself is left to the listener.
 */
public class ShareDialog {

    public interface ShareListener {
        void onShare();
    }

    private final Activity activity;
    private final ShareListener listener;
    private String imagePath;

    public ShareDialog(Activity activity, ShareListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void showDialog() {
        ImageView preview = new ImageView(activity);
        preview.setAdjustViewBounds(true);
        preview.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        new AlertDialog.Builder(activity)
                .setView(preview)
                .setPositiveButton(R.string.pdf_share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onShare();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
