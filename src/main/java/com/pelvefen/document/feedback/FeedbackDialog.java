/*
 * Builds and shows a feedback dialog with a text box, a submit button and a cancel button. build
 * must run first, because until it does, show and dismiss do nothing. It inflates the layout,
 * sizes the window to the screen width less 80dp and sets the content height to keep a fixed
 * ratio. Submitting non-blank text logs it through Analytics and closes the dialog, while blank
 * text only shows a toast. Closing through dismiss notifies the callback passed in, if there is
 * one.
 */
package com.pelvefen.document.feedback;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.util.RatingUtils;
import com.pelvefen.document.util.TimeUtils;

public class FeedbackDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private TextView submitButton;
    private EditText feedbackInput;
    private RatingUtils.RatingCallback listener;

    public FeedbackDialog(Context context, RatingUtils.RatingCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public FeedbackDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.feedback_dialog, null, false);
        view.findViewById(R.id.feedback_cancel).setOnClickListener(this);
        // Multiplying before dividing keeps precision. For a 1080px screen at density 3, 1080 -
        // 240 = 840, and 840 * 158 / 270 = 491 after integer division.
        int contentHeight = (TimeUtils.screenWidth(context) - TimeUtils.dpToPx(context, 80)) * 158 / 270;// keeps a 270:158 width-to-height ratio
        view.findViewById(R.id.ll_content).getLayoutParams().height = contentHeight;
        submitButton = view.findViewById(R.id.tv_feedback);
        submitButton.setOnClickListener(this);

        feedbackInput = view.findViewById(R.id.et_feedback);
        feedbackInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        dialog = new Dialog(context, R.style.CongratulationDialogStyle);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        // The window uses the same screen width less 80dp as the content-height formula, so the
        // 270:158 ratio holds against the real dialog width.
        params.width = TimeUtils.screenWidth(context) - TimeUtils.dpToPx(context, 80);

        dialog.getWindow().setAttributes(params);

        return this;
    }

    public void show() {
        // The isShowing check stops a repeated show call from logging the show event twice for one
        // display.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            Analytics.getInstance().track("guide_feedback_show");
        }
    }

    public void dismiss() {
        // onRatingDialogDismissed runs only when this method closes the dialog. A back-press close
        // does not reach it.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            if (listener != null) {
                listener.onRatingDialogDismissed();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_cancel:
                dismiss();
                Analytics.getInstance().track("guide_feedback_close");
                break;
            case R.id.tv_feedback:
                String feedback = feedbackInput.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty.
                if (TextUtils.isEmpty(feedback)) {
                    Toast.makeText(context, R.string.write_down_feedback, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The logged message is the raw input, including any leading or trailing spaces,
                // not the trimmed value checked above.
                Analytics.getInstance().trackEvents("guide_feedback_feedback"
                        , new AnalyticsEvent("rate_mess"
                                , feedbackInput.getText().toString()));
                dismiss();
                break;

            default:
                break;
        }
    }
}
