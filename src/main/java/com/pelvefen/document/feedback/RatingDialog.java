/*
 * Shows a five-star rating dialog and sends the user on from it. The rate-us button needs at least
 * one star. A rating of 1 to 4 opens FeedbackDialog with the same callback, and a rating of 5
 * opens GooglePlayDialog. Either way the rating is logged, a rating_us preference is set to true
 * and this dialog closes. Next and cancel just close it, and the dismiss listener logs the star
 * count on every close.
 */
package com.pelvefen.document.feedback;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.util.RatingUtils;
import com.pelvefen.document.util.TimeUtils;

public class RatingDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private CustomRatingBar ratingBar;
    private TextView nextButton;
    private TextView rateUsButton;
    private RatingUtils.RatingCallback listener;

    public RatingDialog(Context context, RatingUtils.RatingCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public RatingDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.rating_dialog, null, false);
        ratingBar = view.findViewById(R.id.ratingbar);
        // The row is forced to five stars whatever the layout attributes say, which the
        // rating-below-5 check in onClick assumes.
        ratingBar.setCountNum(5);
        int height = (TimeUtils.screenWidth(context) - TimeUtils.dpToPx(context, 80)) * 158 / 270;// keeps a 270:158 width-to-height ratio

        view.findViewById(R.id.rl_rating).getLayoutParams().height = height;

        view.findViewById(R.id.rating_cancel).setOnClickListener(this);

        nextButton = view.findViewById(R.id.tv_next);
        rateUsButton = view.findViewById(R.id.tv_rateus);

        nextButton.setOnClickListener(this);
        rateUsButton.setOnClickListener(this);

        dialog = new Dialog(context, R.style.CongratulationDialogStyle);
        dialog.setContentView(view);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = TimeUtils.screenWidth(context) - TimeUtils.dpToPx(context, 80);
        dialog.getWindow().setAttributes(lp);
        // The dismiss listener runs for a cancel such as a back press as well as for dismiss
        // calls, so the close event records every way the dialog goes away.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Analytics.getInstance().trackEvents("guide_close"
                        , new AnalyticsEvent("rate_close", ratingBar.getCountSelected()));
            }
        });

        return this;
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            Analytics.getInstance().track("guide_show");
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rating_cancel:
                dismiss();
                break;
            case R.id.tv_next:
                dismiss();
                break;

            case R.id.tv_rateus:
                // A rating of 0 means no star was clicked, so the dialog stays open and only a
                // toast appears.
                if (ratingBar.getCountSelected() == 0) {
                    Toast.makeText(context, R.string.rate_us_above, Toast.LENGTH_SHORT).show();
                    return;
                }
                // For example, 4 stars leads to the feedback dialog and 5 stars to the store
                // prompt.
                if (ratingBar.getCountSelected() < 5) {
                    // The callback is handed to FeedbackDialog, which calls
                    // onRatingDialogDismissed when it closes itself. This dialog never calls the
                    // callback directly.
                    FeedbackDialog feedbackDialog = new FeedbackDialog(context, listener).build();
                    feedbackDialog.show();
                } else {
                    GooglePlayDialog googlePlayDialog = new GooglePlayDialog(context).build();
                    googlePlayDialog.show();

                }

                Analytics.getInstance().trackEvents("guide_rate"
                        , new AnalyticsEvent("rate_star", ratingBar.getCountSelected()));
                // The preference is set as soon as any rating is submitted, before the user writes
                // feedback or visits the store.
                AppPreferences.getInstance().putBoolean("rating_us", true);
                // The follow-up dialog is a separate Dialog, so it stays up after this one closes.
                // This dismiss also fires the listener, which logs the chosen count.
                dismiss();
                break;
        }
    }
}
