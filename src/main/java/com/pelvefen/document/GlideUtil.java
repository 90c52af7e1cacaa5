package com.pelvefen.document;

import android.content.Context;
import android.view.View;

/**
 * Both casts throw ClassCastException if the returned manager is not a CustomRequestManager.
 */
public final class GlideUtil {
    public static CustomRequestManager with(Context context) {
        return (CustomRequestManager) com.bumptech.glide.e_2.b(context);
    }

    public static CustomRequestManager with(View view) {
        return (CustomRequestManager) com.bumptech.glide.e_2.a(view);
    }
}
