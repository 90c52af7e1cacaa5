package com.happylife.lib.base.core.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.happylife.framework.base.app.core.BaseApplication;

/**
 * Stand-in for the happylife NetworkUtil (not on Maven Central): asks ConnectivityManager for
 * the active network of the application (needs ACCESS_NETWORK_STATE).
 */
public class NetworkUtil {
    public static boolean isAvailable() {
        BaseApplication app = BaseApplication.getInstance();
        if (app == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
