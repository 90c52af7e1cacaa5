/*
 * Builds a dialog that invites the user to rate the app on Google Play. Its sizing matches the
 * feedback dialog: the window is the screen width less 80dp wide, and the content height keeps a
 * 270:158 ratio to that width. The rate button opens the store page for the running package name
 * and then closes the dialog. Cancel closes the dialog and logs an event. Nothing is shown until
 * build has run.
 */
package com.pelvefen.document.feedback;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.util.TimeUtils;

public class GooglePlayDialog implements View.OnClickListener {

    private Context context;

    private Dialog dialog;

    private TextView rateButton;

    public GooglePlayDialog(Context context) {
        this.context = context;
    }

    public GooglePlayDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.open_googleplay_dialog, null, false);
        int height = (TimeUtils.screenWidth(context) - TimeUtils.dpToPx(context, 80)) * 158 / 270;// keeps a 270:158 width-to-height ratio
        view.findViewById(R.id.ll_content).getLayoutParams().height = height;

        // The rate button uses the tv_feedback id, and onClick matches on that id to open the
        // store.
        rateButton = view.findViewById(R.id.tv_feedback);
        rateButton.setOnClickListener(this);
        view.findViewById(R.id.googleplay_cancel).setOnClickListener(this);

        dialog = new Dialog(context, R.style.CongratulationDialogStyle);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = TimeUtils.screenWidth(context) - TimeUtils.dpToPx(context, 80);
        dialog.getWindow().setAttributes(params);
        return this;
    }

    public void show() {
        // The show event is logged only when the dialog actually goes from hidden to shown.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            Analytics.getInstance().track("guide_5star_show");
        }
    }

    /**
     * There is no callback here, unlike FeedbackDialog, so closing reports nothing beyond the
     * cancel event.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.googleplay_cancel:
                dismiss();
                Analytics.getInstance().track("guide_5star_cancel");
                break;
            case R.id.tv_feedback:
                // The listing URL is built from getPackageName, so it always points at the
                // installed app's own id.
                TimeUtils.openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName(), true);
                dismiss();
                break;

            default:
                break;
        }
    }
}
