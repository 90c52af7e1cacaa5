/*
 * Shows short or long toasts from a string resource or from text. Every path goes through one
 * method that builds a custom white-text TextView on a drawable background. A null context, or an
 * activity that is finishing or destroyed, shows nothing.
 */
package com.pelvefen.document.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvefen.document.R;

/**
 * Toast 管理
 */
public class ToastUtils {

    public static void showToast(Context context, int resId) {
        showResourceToast(context, resId, Toast.LENGTH_SHORT, null);
    }

    public static void showToast(Context context, int resId, ToastParams toastParams) {
        showResourceToast(context, resId, Toast.LENGTH_SHORT, toastParams);
    }

    public static void showToast(Context context, final CharSequence text) {
        showTextToast(context, text, Toast.LENGTH_SHORT, null);
    }

    public static void showToast(Context context, final CharSequence text, ToastParams toastParams) {
        showTextToast(context, text, Toast.LENGTH_SHORT, toastParams);
    }

    public static void showLongToast(Context context, int resId) {
        showResourceToast(context, resId, Toast.LENGTH_LONG, null);
    }

    /**
     * The context is checked before the resource lookup, because getResources needs it.
     */
    private static void showResourceToast(Context context, int resId, int duration, ToastParams toastParams) {
        if (context == null) {
            return;
        }
        CharSequence text = context.getResources().getText(resId);
        showTextToast(context, text, duration, toastParams);
    }

    private static void showTextToast(Context context, CharSequence text, int duration, ToastParams toastParams) {
        if (context == null) {
            return;
        }
        // Activity 是否退出了
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            // isDestroyed exists only from API 17, so older versions rely on the isFinishing check
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return;
            }
        }

        final Toast toast = Toast.makeText(context, text, duration);
        TextView textView = new TextView(context);
        textView.setBackgroundResource(R.drawable.bg_toast);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // Padding is 6 dp on every side, converted to pixels for the screen density.
        int padding = DensityUtil.dpToPx(6.0F);
        textView.setPadding(padding, padding, padding, padding);
        toast.setView(textView);
        // Params replace the caller's duration with their own, which is 0 (short) unless set, and
        // they apply gravity and offsets.
        if(null != toastParams){
            toast.setDuration(toastParams.getDuration());
            toast.setGravity(toastParams.getGravity(), toastParams.getXOffset(), toastParams.getYOffset());
        }
        toast.show();
    }
}
