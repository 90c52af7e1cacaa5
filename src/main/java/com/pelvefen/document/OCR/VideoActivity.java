/*
 * Activity opened through start, which puts the request code in the "type" extra and starts it for
 * a result. onCreate reads that extra back into requestType, using -1 when it is absent. onDestroy
 * disposes disposable if one was set and is still live.
 */
package com.pelvefen.document.OCR;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;

public class VideoActivity extends AppCompatActivity {
    private int requestType;
    private Disposable disposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            requestType = intent.getIntExtra("type", -1);
        }
    }


    @Override
    protected void onDestroy() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("type", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
