/*
 * Drives a recognition run from the UI. recognize shows a progress dialog and sends the image path
 * to either GoogleOcrHelper or OcrRecognizer. The matching handler closes the progress dialog,
 * then shows the results in an OcrResultDialog or a failure toast. The path is the verification
 * code, so a callback for any other path, including the Google timeout's empty code, only logs.
 * mode is static and set by the latest constructor; the dialog, the adapter and the helper read it
 * through getMode to choose camera or editor event names.
 */
package com.pelvefen.document.OCR;

import android.content.Context;
import android.view.Gravity;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.ToastParams;
import com.pelvefen.document.util.ToastUtils;
import com.pelvefen.document.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class OcrTask {
    private final String tag = "OCRTask";
    /**
     * modeCamera keeps its default of 0, so camera is 0 and editor is 1; the checks here count any
     * other srcMode as editor.
     */
    public static int modeEditor = 1, modeCamera;
    /**
     * Shared by all instances, so a new OcrTask changes it for every reader.
     */
    private static int mode;

    private Context context;


    private String verificationCode;

    private OcrResultDialog resultDialog;
    private LoadingDialog progressDialog;
    private boolean useGoogle;

    public OcrTask(Context context, int srcMode, boolean useGoogle) {
        this.context = context;
        mode = srcMode;
        this.useGoogle = useGoogle;
    }

    public static int getMode() {
        return mode;
    }

    public void setUseGoogle(boolean useGoogle) {
        this.useGoogle = useGoogle;
    }

    public void recognize(String path) {
        // Stored before the engine starts, so the handler can match the path it is called back
        // with.
        this.verificationCode = path;
        initDialogs();
        if (useGoogle) {
            GoogleOcrHelper.recognize(path, this::handleGoogleResult);
        } else {
            OcrRecognizer.recognize(path, this::handleTencentResult);
        }
    }

    private void handleTencentResult(String filePath, List<TencentOcrResult> resultList) {
        // Closed on every callback, so a timeout still ends the progress dialog.
        progressDialog.cancelDialog();
        // A result for an older path only logs, leaving any dialog already shown as it is.
        if (verificationCode != null && verificationCode.equals(filePath)) {
            if (resultList == null || resultList.size() == 0) {
                Logger.warn(tag, "strings is null or empty.");
                ToastUtils.showToast(LeApplication.getInstance(), R.string.ocr_detect_failed, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
            } else {
                ArrayList<String> strings = new ArrayList<>();
                // Keeps each block's text in the order the engine returned it.
                for (TencentOcrResult block : resultList) {
                    strings.add(block.getText());
                }
                resultDialog.showResults(strings);
            }
        } else {
            Logger.warn(tag, "verificationCode=" + verificationCode);
            Logger.warn(tag, "filePath=" + filePath);
        }
    }

    private void handleGoogleResult(String filePath, List<String> lines) {
        progressDialog.cancelDialog();
        if (verificationCode != null && verificationCode.equals(filePath)) {
            if (lines == null || lines.size() == 0) {
                Logger.warn(tag, "strings is null or empty.");
                ToastUtils.showToast(LeApplication.getInstance(), R.string.ocr_detect_failed, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
            } else {
                resultDialog.showResults(lines);
            }
        } else {
            Logger.warn(tag, "verificationCode=" + verificationCode);
            Logger.warn(tag, "filePath=" + filePath);
        }
    }

    /**
     * Dialogs are created once per task and reused. The Google flag is copied to the result dialog
     * on every run, because setUseGoogle can change it between runs. The listener given to
     * showWithListener resets whichever engine useGoogle selects when it runs and logs a cancel
     * event for the current mode.
     */
    private void initDialogs() {
        if (resultDialog == null) {
            resultDialog = new OcrResultDialog(context);
        }
        resultDialog.setGoogleOcr(useGoogle);
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context, true);
        }
        progressDialog.showWithListener(LoadingDialog.LOADING_MODE_OCR, dialogInterface -> {
            if (useGoogle) {
                GoogleOcrHelper.reset();
                if (mode == modeCamera) {
                    Analytics.getInstance().trackEvents("cemera_googleocr_return", new AnalyticsEvent("cemera_googleocr_return", "cancel"));
                } else {
                    Analytics.getInstance().trackEvents("editor_googleocr_return", new AnalyticsEvent("editor_googleocr_return", "cancel"));
                }
            } else {
                OcrRecognizer.stop();
                if (mode == modeCamera) {
                    Analytics.getInstance().trackEvents("cemera_ocr_return", new AnalyticsEvent("cemera_ocr_return", "cancel"));
                } else {
                    Analytics.getInstance().trackEvents("editor_ocr_return", new AnalyticsEvent("editor_ocr_return", "cancel"));
                }
            }
        });
    }

    /**
     * Resets both engines, then closes whichever dialogs have been created.
     */
    public void cancel() {
        OcrRecognizer.stop();
        GoogleOcrHelper.reset();
        if (progressDialog != null) {
            progressDialog.cancelDialog();
        }
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
    }
}
