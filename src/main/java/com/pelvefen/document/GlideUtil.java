/*
 * Static entry points that return Glide's request manager for a Context or a View, cast to
 * CustomRequestManager so callers chain into its typed builders.
 */
package com.pelvefen.document;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;

public final class GlideUtil {
    public static CustomRequestManager with(Context context) {
        return (CustomRequestManager) Glide.with(context);
    }

    public static CustomRequestManager with(View view) {
        return (CustomRequestManager) Glide.with(view);
    }
}
