package com.pelvefen.document.oldify;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelvefen.document.faceold.camera.CameraActivity;

/**
 * Entry of the face-ageing feature from the home screen. It opens the face-ageing camera for one
 * face aged ("older", face type 5) and closes when that flow returns.
 */
public class OldDialogActivity extends Activity {
    private static final int REQUEST_OLDER = 104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated screen waits for the result of the camera it already opened.
        if (savedInstanceState == null) {
            CameraActivity.start(this, 5, 1, REQUEST_OLDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
