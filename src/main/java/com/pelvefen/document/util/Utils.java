package com.pelvefen.document.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * App version and opening links in the Play Store or a browser.
 */
public class Utils {

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * 0 when the package info can't be read.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("Utils", e);
            return 0;
        }
    }

    /**
     * Opens url with ACTION_VIEW. With preferPlayStore the Play Store app handles it when it is
     * installed; otherwise any app that can view the url does. Nothing happens when none can.
     */
    public static void openUrl(Context context, String url, boolean preferPlayStore) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (preferPlayStore && isInstalled(context, PLAY_STORE_PACKAGE)) {
            intent.setPackage(PLAY_STORE_PACKAGE);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("Utils", e);
        }
    }

    /**
     * Opens a pushed url. market:// and Play Store web links go to the Play Store app when it is
     * installed, anything else to the browser. An empty url is ignored.
     */
    public static void openDialogUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        openUrl(context, url, url.startsWith("market://") || url.contains("play.google.com"));
    }

    public static int getScreenWidth(Context context) {
        return DensityUtil.getScreenWidth(context);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtil.dpToPx(dp);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
