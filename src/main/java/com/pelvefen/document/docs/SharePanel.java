/*
 * Shows a share dialog for a set of images. createPdf shows a loading dialog while PdfCompressor
 * prepares jobs. When pages are ready, the jobs land in showItems, which preselects PDF output and
 * the first job before the dialog appears. The user picks PDF or images and one of three jobs:
 * index 0, 1 and 2 for the high, mid and low rows. Pressing share either queues the selected job
 * with PdfManager or shares its images directly. The result callback given to compress shares a
 * finished PDF or shows an error toast. On dismiss, DismissCallback learns through shareDone
 * whether share was pressed.
 */
package com.pelvefen.document.docs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.pdf.PdfCallbacks;
import com.pelvefen.document.pdf.PdfCompressor;
import com.pelvefen.document.pdf.PdfJob;
import com.pelvefen.document.pdf.PdfManager;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.util.ToastUtils;
import com.pelvefen.document.view.LoadingDialog;

import java.io.File;
import java.util.List;

public class SharePanel implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private View contentView;

    CheckBox pdfCheckBox;
    CheckBox picCheckBox;

    CheckBox highCheckBox;
    CheckBox midCheckBox;
    CheckBox lowCheckBox;

    LinearLayout pdfLayout;
    LinearLayout highLayout;

    TextView pdfSizeText;
    TextView picSizeText;

    /**
     * The job chosen by the quality rows; null until showItems runs.
     */
    private PdfJob selected;
    /**
     * Jobs from PdfCompressor; the quality rows read indices 0 to 2, so at least three entries are
     * needed.
     */
    private List<PdfJob> items;
    private DismissCallback listener;

    /**
     * True only after the share button has been pressed since the last createPdf; it is reported
     * to the listener on dismiss.
     */
    private boolean shareDone;
    private LoadingDialog loadingDialog;

    public SharePanel(Context context, DismissCallback listener) {
        this.context = context;
        this.listener = listener;
        contentView = LayoutInflater.from(context).inflate(R.layout.view_share, null, false);
        dialog = new Dialog(context, R.style.SettingDialogTheme);
        dialog.setContentView(contentView);
        // Every way the dialog closes goes through onDismiss, including the cancel from the share
        // button.
        dialog.setOnDismissListener(this::onDismiss);

        pdfSizeText = contentView.findViewById(R.id.share_pdf_size);
        picSizeText = contentView.findViewById(R.id.share_pic_size);

        pdfCheckBox = contentView.findViewById(R.id.share_pdf_checkbox);
        picCheckBox = contentView.findViewById(R.id.share_pic_checkbox);

        highCheckBox = contentView.findViewById(R.id.share_high_checkbox);
        midCheckBox = contentView.findViewById(R.id.share_mid_checkbox);
        lowCheckBox = contentView.findViewById(R.id.share_low_checkbox);

        // The checkboxes take no clicks themselves; the surrounding rows handle clicks in onClick,
        // which keeps each group exclusive.
        pdfCheckBox.setClickable(false);
        picCheckBox.setClickable(false);
        highCheckBox.setClickable(false);
        midCheckBox.setClickable(false);
        lowCheckBox.setClickable(false);

        pdfLayout = contentView.findViewById(R.id.share_pdf);
        highLayout = contentView.findViewById(R.id.share_high);

        pdfLayout.setOnClickListener(this);
        contentView.findViewById(R.id.share_pic).setOnClickListener(this);

        highLayout.setOnClickListener(this);
        contentView.findViewById(R.id.share_mid).setOnClickListener(this);
        contentView.findViewById(R.id.share_low).setOnClickListener(this);

        contentView.findViewById(R.id.share_complete).setOnClickListener(this);

        loadingDialog = new LoadingDialog(context, true);
    }

    /**
     * The listener may be null, in which case dismissal is silent.
     */
    private void onDismiss(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.dismiss(shareDone);
        }
    }

    @Override
    public void onClick(View view) {
        // Each row click checks its own box and unchecks the others in its group. It acts only if
        // its box is not yet checked, so repeated clicks change nothing.
        int id = view.getId();
        switch (id) {
            case R.id.share_complete:
                // shareDone is set before dialog.cancel because cancelling triggers the dismiss
                // listener, which reads it.
                shareDone = true;
                Analytics.getInstance().trackEvents("doc_share_share",
                        new AnalyticsEvent("doc_share_share", selected.tag));
                AppPreferences.getInstance().putBoolean("is_shared", true);
                dialog.cancel();
                // For PDF, the selected job is queued, and cancelling the loading dialog clears
                // the queue. Otherwise the selected job's images are shared.
                if (pdfCheckBox.isChecked()) {
                    loadingDialog.showWithListener(LoadingDialog.LOADING_MODE_GO, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            PdfManager.clearJobs();
                        }
                    });
                    PdfManager.addJob(selected);
                } else {
                    PdfManager.shareImages(context, selected.imagePaths);
                }
                break;
            case R.id.share_high:
                // High maps to job index 0, mid to 1 and low to 2; the selection and the size
                // labels change together.
                if (!highCheckBox.isChecked()) {
                    selected = items.get(0);
                    showSize(items.get(0));
                    highCheckBox.setChecked(true);
                    midCheckBox.setChecked(false);
                    lowCheckBox.setChecked(false);
                }
                break;
            case R.id.share_low:
                if (!lowCheckBox.isChecked()) {
                    selected = items.get(2);
                    showSize(items.get(2));
                    highCheckBox.setChecked(false);
                    midCheckBox.setChecked(false);
                    lowCheckBox.setChecked(true);
                }
                break;
            case R.id.share_mid:
                if (!midCheckBox.isChecked()) {
                    selected = items.get(1);
                    showSize(items.get(1));
                    highCheckBox.setChecked(false);
                    midCheckBox.setChecked(true);
                    lowCheckBox.setChecked(false);
                }
                break;
            case R.id.share_pdf:
                // PDF and image output are exclusive, and share_complete reads pdfCheckBox to
                // choose which path to take.
                if (!pdfCheckBox.isChecked()) {
                    pdfCheckBox.setChecked(true);
                    picCheckBox.setChecked(false);
                }
                break;
            case R.id.share_pic:
                if (!picCheckBox.isChecked()) {
                    pdfCheckBox.setChecked(false);
                    picCheckBox.setChecked(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Row clicks are simulated to reuse the selection logic, which checks PDF and high. If high is
     * already checked from an earlier use, that click does nothing, so selected and the labels are
     * set explicitly afterwards to point at the new list.
     */
    private void showItems(List<PdfJob> items) {
        this.items = items;
        onClick(pdfLayout);
        onClick(highLayout);
        selected = items.get(0);
        showSize(items.get(0));
    }

    /**
     * Both size labels show the same job note; a null job leaves the previous text.
     */
    private void showSize(PdfJob job) {
        if (job != null) {
            pdfSizeText.setText(job.note);
            picSizeText.setText(job.note);
        }
    }

    public void createPdf(List<String> imagePaths, String prefix) {
        // Reset so that a dismissal without pressing share reports false for this round.
        shareDone = false;
        // Cancelling the loading dialog cancels the compression.
        loadingDialog.showWithListener(LoadingDialog.LOADING_MODE_GO, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PdfCompressor.cancel();
            }
        });
        // Prefixes longer than 30 characters are cut: a 45-character prefix keeps its first 30,
        // giving a 34-character file name with .pdf.
        prefix = prefix.length() > 30 ? prefix.substring(0, 30) : prefix;
        PdfCompressor.compress(imagePaths, prefix + ".pdf", new PdfCallbacks.PagesCallback() {
            @Override
            public void onPagesReady(List<PdfJob> pdfJobList) {
                // The loading dialog is closed before the panel opens, so the two never overlap.
                loadingDialog.cancelDialog();
                showItems(pdfJobList);
                dialog.show();
            }
        }, new PdfCallbacks.ResultCallback() {
            @Override
            public void onFinished(boolean success, String resultPdf) {
                loadingDialog.cancelDialog();
                // On success the PDF is shared only if the reported file exists; a failure shows a
                // toast through the application context.
                if (success) {
                    File pdfFile = new File(resultPdf);
                    if (pdfFile.exists()) {
                        PdfManager.sharePdf(context, resultPdf);
                    }
                } else {
                    ToastUtils.showToast(LeApplication.getInstance(), R.string.pdf_create_error);
                }
            }
        });
    }

    /**
     * Receives whether share was pressed before the panel closed.
     */
    public interface DismissCallback {
        void dismiss(boolean shared);
    }
}
