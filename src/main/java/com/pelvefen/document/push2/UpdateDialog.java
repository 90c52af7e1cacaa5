/*
 * Wraps an update prompt dialog with builder-style setters. Title, message and listener are set
 * first; then build inflates the layout, sizes it to the screen and creates the Dialog. show,
 * dismiss and isShowing do nothing or report false until build has run. Every close, whether from
 * the close icon or the confirm button, passes through the dismiss listener to
 * Listener.onDismissed.
 */
package com.pelvefen.document.push2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvefen.document.R;
import com.pelvefen.document.util.Utils;

public class UpdateDialog implements View.OnClickListener {

    private Context context;

    private String title;
    private String message;
    private String firm;
    /**
     * Only stored here; this class never reads it, so callers decide what forced means.
     */
    private boolean forceUpdate;
    private Dialog dialog;
    private Listener listener;

    private TextView firmView;
    private TextView messageView;
    private TextView titleView;
    private ImageView iconView;
    private ImageView closeView;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public UpdateDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public UpdateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public UpdateDialog build() {
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null, false);
        //248:105
        View iconLayout = view.findViewById(R.id.rl_icon);
        // The icon area's height follows a 248 by 105 aspect over the screen width minus 110 dp.
        // Example: on a 1080 px screen where 110 dp converts to 330 px, (1080 − 330) × 105 / 248
        // gives 317 px after integer division.
        iconLayout.getLayoutParams().height = (Utils.getScreenWidth(context) - Utils.dp2px(context, 110.0F)) * 105 / 248;

        closeView = view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(this);
        iconView = view.findViewById(R.id.iv_icon);
        titleView = view.findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        messageView = view.findViewById(R.id.tv_msg);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        firmView = view.findViewById(R.id.tv_firm);
        if (!TextUtils.isEmpty(firm)) {
            firmView.setText(firm);
        }
        firmView.setOnClickListener(this);

        dialog = new Dialog(context, R.style.customDialog);
        dialog.setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Example: a 1080 px wide screen gives a 750 px wide dialog.
        params.width = Utils.getScreenWidth(context) * 250 / 360;
        dialog.getWindow().setAttributes(params);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismissed(UpdateDialog.this);
                }
            }
        });
        return this;
    }

    public void show() {
        // The guard keeps show from acting on an already visible dialog and makes it a no-op
        // before build.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_firm:
                // The listener runs before dismissal, so onFirmClick always comes before
                // onDismissed.
                if (listener != null) {
                    listener.onFirmClick(this, view);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface Listener {
        void onFirmClick(UpdateDialog updateDialog, View view);

        void onDismissed(UpdateDialog updateDialog);
    }
}
