/*
 * Hands the check to NetworkUtil.isNetworkAvailable, so both classes always agree.
 */
package com.pelvefen.document.util;

import android.content.Context;

/**
 * Another name for NetworkUtil.
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
