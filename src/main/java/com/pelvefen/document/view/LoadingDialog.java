/*
 * Shows a full-screen loading overlay in a Dialog, with an animated GIF chosen by a mode constant
 * and an optional cancel icon. The constructor inflates the layout and sizes it to the screen. It
 * also records the window's default dim, so later shows can restore it after the no-animation mode
 * sets it to zero. showWithListener and its shortcuts show the dialog, pick the animation and
 * store a one-shot cancel listener. A user cancel reaches onCancel, which calls and then clears
 * that listener, while cancelDialog closes the dialog without calling it.
 */
package com.pelvefen.document.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvefen.document.GlideUtil;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.util.DensityUtil;

public class LoadingDialog implements DialogInterface.OnCancelListener,View.OnClickListener {
    Context context;
    Dialog dialog;
    View rootView;
    ImageView gifView;
    ImageView cancelView;
    float dimAmount;
    public static final int LOADING_MODE_SHOW = 1;
    public static final int LOADING_MODE_GO = 0;
    public static final int LOADING_MODE_NONE = -1;
    public static final int LOADING_MODE_OCR = 2;

    public LoadingDialog(Context context){
        this(context,false);
    }


    /**
     * When cancelable is false, back presses, outside touches and taps on the overlay are all
     * ignored and no cancel listener is registered, so only cancelDialog closes the dialog.
     */
    public LoadingDialog(Context context,boolean cancelable){
        View root = LayoutInflater.from(context).inflate(R.layout.view_loading,null,false);
        root.setOnClickListener(this);
        dialog = new Dialog(context, R.style.SettingDialogTheme);
        gifView = root.findViewById(R.id.loading_gif);
        cancelView = root.findViewById(R.id.loading_cancel);
        this.context = context;
        rootView = root;
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        // Layout params of the full screen size make the overlay cover the whole window, so a tap
        // anywhere lands on rootView.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,height);
        dialog.setContentView(rootView,params);
        dimAmount = dialog.getWindow().getAttributes().dimAmount;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        // This runs after setOnClickListener, which makes the view clickable, so on a
        // non-cancelable dialog taps on the overlay no longer reach onClick.
        rootView.setClickable(cancelable);
        if (cancelable){
            dialog.setOnCancelListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Uses cancel() rather than dismiss() so the registered cancel listener, and through it
        // userCancelListener, is notified.
        dialog.cancel();
    }

    public DialogInterface.OnCancelListener userCancelListener;
    @Override
    public void onCancel(DialogInterface dialog) {
        // The listener is cleared after one call so that a listener from one show does not fire
        // again on a later cancel.
        if (userCancelListener != null){
            userCancelListener.onCancel(dialog);
            userCancelListener = null;
        }
    }

    public void show(){
        showMode(LOADING_MODE_SHOW);
    }

    public void showWithListener(int mode,DialogInterface.OnCancelListener listener){
        if (dialog == null)
            return;
        Context context = dialog.getContext();
        if (context instanceof Activity  && ((Activity)context).isFinishing())
            return;
        // A dialog that is already open keeps its current mode and listener, and the ones passed
        // here are ignored.
        if (dialog.isShowing()){
            return;
        }
        dialog.show();
        // Undoes an earlier LOADING_MODE_NONE show.
        gifView.setVisibility(View.VISIBLE);
        dialog.getWindow().setDimAmount(dimAmount);
        // This default applies to mode values outside the four constants, and in that case
        // cancelView visibility is left as it was.
        Integer gifRes = R.drawable.loading_ocr;
        switch (mode){
            case LOADING_MODE_GO:
                gifRes = R.drawable.loading_go;
                cancelView.setVisibility(View.GONE);
                break;
            case LOADING_MODE_SHOW:
                gifRes = R.drawable.loading_come;
                cancelView.setVisibility(View.GONE);
                break;
            case LOADING_MODE_OCR:
                cancelView.setVisibility(View.VISIBLE);
                gifRes = R.drawable.loading_ocr;
                break;
            case LOADING_MODE_NONE:
                // invisible blocking dialog: no animation and no dimming
                cancelView.setVisibility(View.GONE);
                gifView.setVisibility(View.GONE);
                dialog.getWindow().setDimAmount(0);
                // Returns before the GIF load and the listener assignment below.
                return;
        }
        GlideUtil.with(LeApplication.getInstance().getApplicationContext()).asGif()
                .override(DensityUtil.dpToPx(53),DensityUtil.dpToPx(53))
                .load(gifRes).into(gifView);
        userCancelListener = listener;
    }

    public void showMode(int mode){
        showWithListener(mode,null);
    }
    /**
     * Does nothing when the owning activity is finishing or destroyed. isDestroyed() exists only
     * from API 17, hence the version check. Closes without firing the cancel listener, which
     * is left to the user's own cancel (back, outside or overlay tap).
     */
    public void cancelDialog(){
        if (dialog == null)
            return;
        if (context == null)
            return;
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed())
                return;
        }
        dialog.dismiss();
    }

}
