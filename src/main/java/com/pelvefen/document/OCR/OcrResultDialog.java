/*
 * Wraps a dialog that lists recognition results and offers cancel and copy buttons. The
 * constructor inflates the layout, wires both buttons to onClick and attaches a new OCRAdapter.
 * Call setGoogleOcr before showResults, because the flag selects both the adapter's analytics and
 * the event names sent on click. showResults stores the list for copying, fills the adapter, and
 * shows the dialog unless the hosting activity is finishing or destroyed.
 */
package com.pelvefen.document.OCR;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.util.ClipboardUtils;
import com.pelvefen.document.util.ToastParams;
import com.pelvefen.document.util.ToastUtils;

import java.util.List;

public class OcrResultDialog implements View.OnClickListener {

    /**
     * Last list shown; the copy button passes it to the clipboard.
     */
    private List<String> results;

    private Dialog dialog;
    private View contentView;
    private OCRAdapter adapter;

    private Context context;
    /**
     * Selects the googleocr or the plain ocr analytics event names.
     */
    private boolean googleOcr;

    public OcrResultDialog(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_ocr, null, false);
        dialog = new Dialog(context, R.style.SettingDialogTheme);
        dialog.setContentView(contentView);
        contentView.findViewById(R.id.ocr_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.ocr_copy).setOnClickListener(this);
        RecyclerView recyclerView = contentView.findViewById(R.id.ocr_recycler_view);
        adapter = new OCRAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setGoogleOcr(boolean googleOcr) {
        this.googleOcr = googleOcr;
    }

    @Override
    public void onClick(View v) {
        // Any click other than cancel is treated as copy, since only these two views use this
        // listener.
        if (v.getId() == R.id.ocr_cancel) {
            dismiss();
            if (googleOcr) {
                if (OcrTask.getMode() == OcrTask.modeCamera) {
                    Analytics.getInstance().track("cemera_googleocr_cancel");
                } else {
                    Analytics.getInstance().track("editor_googleocr_cancel");
                }
            } else {
                if (OcrTask.getMode() == OcrTask.modeCamera) {
                    Analytics.getInstance().track("cemera_ocr_cancel");
                } else {
                    Analytics.getInstance().track("editor_ocr_cancel");
                }
            }
        } else {
            // The whole stored list is copied before the dialog is dismissed.
            ClipboardUtils.copyToClipboard(results);
            ToastUtils.showToast(context, R.string.ocr_copy_success, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
            dismiss();
            if (googleOcr) {
                if (OcrTask.getMode() == OcrTask.modeCamera) {
                    Analytics.getInstance().track("cemera_googleocr_copy");
                } else {
                    Analytics.getInstance().track("editor_googleocr_copy");
                }
            } else {
                if (OcrTask.getMode() == OcrTask.modeCamera) {
                    Analytics.getInstance().track("cemera_ocr_copy");
                } else {
                    Analytics.getInstance().track("editor_ocr_copy");
                }
            }
        }
    }

    public void showResults(List<String> results) {
        this.results = results;
        adapter.showItems(googleOcr, results);
        // The adapter is filled even when the dialog then goes unshown.
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // isDestroyed exists only from API 17, so it is checked behind the version test; the
            // dialog is not shown for an activity that is going away.
            if (activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
                return;
        }
        dialog.show();
    }

    public void dismiss() {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Same guard as in showResults, so dismiss does nothing while the activity is
            // finishing or destroyed.
            if (activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())
                return;
        }
        dialog.cancel();
    }
}
