/*
 * Builds a two-button dialog from the dialog_le layout and routes its taps. The constructor finds
 * the text, the edit field and both buttons, and registers the dialog as the click listener of the
 * two buttons, so onClick can tell which one fired. Callers set the texts and a DialogListener,
 * and may turn off auto dismiss, before showing it.
 */
package com.pelvefen.document.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvefen.document.R;

/**
 * Confirm dialog: a message (or, in EditDialog, an edit field) over a negative and a positive
 * button. Either button closes the dialog unless auto dismiss is turned off.
 */
public class LeDialog extends Dialog implements View.OnClickListener {
    protected TextView mTextView;
    protected EditText mEditView;
    private TextView positiveView;
    private TextView negativeView;
    /**
     * May stay null; a click then only dismisses, and only when auto dismiss is on.
     */
    private DialogListener listener;
    /**
     * On by default; once it is off, a click leaves the dialog open and the listener must call
     * dismiss itself.
     */
    private boolean autoDismiss = true;

    public interface DialogListener {
        /**
         * @param content the edit field's text (empty in a plain confirm dialog)
         */
        void onPositiveClick(String content);

        void onNegativeClick();
    }

    /**
     * Uses the R.style.LeDialog theme.
     */
    public LeDialog(Context context) {
        this(context, R.style.LeDialog);
    }

    /**
     * setContentView must run before the findViewById calls, or they find nothing.
     */
    public LeDialog(Context context, int styleId) {
        super(context, styleId);
        setContentView(R.layout.dialog_le);
        mTextView = findViewById(R.id.le_dialog_text);
        mEditView = findViewById(R.id.le_dialog_edit);
        positiveView = findViewById(R.id.le_dialog_positive);
        negativeView = findViewById(R.id.le_dialog_negative);
        positiveView.setOnClickListener(this);
        negativeView.setOnClickListener(this);
    }

    public void setText(int resId) {
        setText(getContext().getString(resId));
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    public void setPositiveText(int resId) {
        positiveView.setText(resId);
    }

    public void setNegativeText(int resId) {
        negativeView.setText(resId);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Any view other than the positive button counts as negative; only the two buttons
            // have this listener.
            if (view == positiveView) {
                // The edit field is read on every positive tap, so a plain confirm dialog passes
                // whatever that field holds.
                listener.onPositiveClick(mEditView.getText().toString());
            } else {
                listener.onNegativeClick();
            }
        }
        // Dismissal comes after the callback, so the listener still sees the dialog showing.
        if (autoDismiss) {
            dismiss();
        }
    }
}
