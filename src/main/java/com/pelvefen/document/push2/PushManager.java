/*
 * Turns an incoming push Bundle into a PushMessage and acts on it. handleMessage parses the bundle
 * and falls back to a message cached in preferences when the bundle is missing or has no action.
 * It drops messages whose version rule does not match this build, then dispatches on the action.
 * The in-app dialog action keeps a single UpdateDialog in the singleton across calls. A non-forced
 * dialog built from value "1" caches its message so that a later call without a bundle replays it,
 * and dismissing a non-forced dialog clears that cache. A forced dialog shows itself again
 * whenever it is dismissed.
 */
package com.pelvefen.document.push2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.push.model.PushMessage;
import com.pelvefen.document.ui.MainActivity;
import com.pelvefen.document.util.JsonParser;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.Utils;

/**
 * This class is responsible for receiving and parsing push messages that describe action operations
 * and some data which is used for the action.
 */

public class PushManager {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static PushManager instance;
    /**
     * Last dialog built by showInAppDialog; null until the first one is built.
     */
    private UpdateDialog updateDialog;

    private PushManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    /**
     * Every bundle key is copied into a JSON object, which is then parsed as a PushMessage. Any
     * failure while copying or parsing returns null instead of throwing.
     */
    private PushMessage parseBundle(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        PushMessage pushData = null;
        try {
            for (String key : bundle.keySet()) {
                jsonObject.put(key, bundle.get(key));
            }
            pushData = JsonParser.parse(jsonObject.toString(), PushMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pushData;
    }

    /**
     * The version field has the form operator:number and is compared with this app's version code.
     * Missing, malformed or unknown rules, and any parse error, count as a match. Example: with
     * version code 125, "greater:120" matches, "less:120" does not, and "include:100,130" matches
     * because the range is inclusive at both ends.
     */
    private boolean matchesVersion(Context context, PushMessage pushMessage) {
        String version = pushMessage.getVersion();
        if (TextUtils.isEmpty(version) || !version.contains(":")) {
            return true;
        }
        String[] parts = version.split(":");
        if (TextUtils.isEmpty(parts[0]) || TextUtils.isEmpty(parts[1])) {
            return true;
        }

        try {
            String operator = parts[0];
            String number = parts[1];
            int versionCode = Utils.getVersionCode(context);
            switch (operator) {
                case "greater":
                    if (versionCode >= Integer.parseInt(number)) {
                        return true;
                    }
                    break;
                case "less":
                    if (versionCode <= Integer.parseInt(number)) {
                        return true;
                    }
                    break;
                case "include":
                    // A range without a comma is treated as a match.
                    if (!number.contains(",")) {
                        return true;
                    }
                    String[] bounds = number.split(",");
                    if (TextUtils.isEmpty(bounds[0]) || TextUtils.isEmpty(bounds[1])) {
                        return true;
                    }
                    if (versionCode >= Integer.parseInt(bounds[0])
                            && versionCode <= Integer.parseInt(bounds[1])) {
                        return true;
                    }
                    break;
                default:
                    return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public void handleMessage(Context context, Bundle bundle) {
        PushMessage pushData = null;
        if (bundle != null) {
            pushData = parseBundle(bundle);
        }
        // When parsing fails or yields no action, the message cached by showInAppDialog is used
        // instead; a parse failure there is printed and leaves pushData unchanged.
        if (pushData == null || TextUtils.isEmpty(pushData.getAction())) {
            //从缓存取
            try {
                String msg = AppPreferences.getInstance().getString("firebase_message", "");
                pushData = JsonParser.parse(msg, PushMessage.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pushData == null || TextUtils.isEmpty(pushData.getAction())) {
            return;
        }
        // Messages aimed at other version codes stop here.
        if (!matchesVersion(context, pushData)) {
            return;
        }
        Logger.log("FirebasePushManager", "接收到的通知：" + pushData);
        switch (pushData.getAction()) {
            case "strategy":
                try {
                    // Only a non-empty value is parsed as an integer; a non-numeric value is
                    // printed and otherwise ignored.
                    if (!TextUtils.isEmpty(pushData.getValue())) {
                        Integer.valueOf(pushData.getValue());
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            case "inappsdialog":
                if (updateDialog != null) {
                    // String.valueOf turns a null value into the text "null", which falls to the
                    // default case.
                    String updateType = String.valueOf(pushData.getValue());
                    switch (updateType) {
                        // Value 0 with a forced dialog already present replaces it with a new
                        // dialog for this message. Otherwise the existing dialog is shown again if
                        // the main activity is in front.
                        case "0":
                            if (updateDialog.isForceUpdate()) {
                                showInAppDialog(context, pushData);
                                return;
                            }
                            if (MainActivity.isForeground && !updateDialog.isShowing()) {
                                updateDialog.show();
                            }
                            break;
                        case "1":
                            // Value 1 always builds a new, non-forced dialog and caches the
                            // message.
                            showInAppDialog(context, pushData);
                            return;
                        case "2":
                            // Value 2 upgrades the existing dialog to forced, so dismissing it
                            // brings it back.
                            if (!updateDialog.isForceUpdate()) {
                                updateDialog.setForceUpdate(true);
                            }
                            if (MainActivity.isForeground && !updateDialog.isShowing()) {
                                updateDialog.show();
                            }
                            break;
                        default:
                            break;
                    }
                } else if ("0".equals(pushData.getValue())
                        || "1".equals(pushData.getValue())) {
                    showInAppDialog(context, pushData);
                }
                break;
            case "notification":
                Utils.openDialogUrl(context, pushData.getUrl());
                break;
            default:
                break;
        }
    }

    /**
     * Builds a new dialog that replaces the stored one. The listener captures this call's context
     * and message, so its buttons act on this message even after later pushes.
     */
    private void showInAppDialog(Context context, PushMessage pushData) {
        updateDialog = new UpdateDialog(context)
                .setListener(new UpdateDialog.Listener() {
                    @Override
                    public void onFirmClick(UpdateDialog updateDialog, View view) {
                        // With no URL in the message, the confirm button opens the store details
                        // page for this app's package.
                        if (TextUtils.isEmpty(pushData.getUrl())) {
                            String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                            Utils.openUrl(context, url, true);
                        } else {
                            Utils.openDialogUrl(context, pushData.getUrl());
                        }
                    }

                    @Override
                    public void onDismissed(UpdateDialog updateDialog) {
                        // When forced, dismissing shows the current dialog again. When not forced,
                        // the cache is cleared, so the fallback stops showing it.
                        if (updateDialog.isForceUpdate()) {
                            try {
                                // The stored dialog is reshown, and it may be newer than the
                                // dialog just dismissed if another push replaced it. Confirming
                                // also dismisses, so a forced dialog reappears after the confirm
                                // action too.
                                if (PushManager.this.updateDialog != null) {
                                    PushManager.this.updateDialog.show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            //强制更新，退出不弹了
                            AppPreferences.getInstance().putString("firebase_message", "");
                        }
                    }
                });
        if (!TextUtils.isEmpty(pushData.getTitle())) {
            updateDialog.setTitle(pushData.getTitle());
        }
        if (!TextUtils.isEmpty(pushData.getMessage())) {
            // A double hash in the message text becomes a line break.
            updateDialog.setMessage(pushData.getMessage().replace("##", "\n"));
        }
        // build runs after the title and message setters because it reads them only once, when
        // creating the views.
        updateDialog.build();
        // Value 1 makes a dismissible dialog and caches this message as JSON, so a later
        // handleMessage without a bundle can show it again. Any other value makes a forced dialog
        // without caching.
        switch (pushData.getValue()) {
            case "1":
                if (updateDialog != null) {
                    updateDialog.setForceUpdate(false);
                }
                AppPreferences.getInstance().putString("firebase_message", JSONObject.toJSON(pushData).toString());
                break;
            default:
                if (updateDialog != null) {
                    updateDialog.setForceUpdate(true);
                }
                //直接弹出来的，退出不再弹出
                break;
        }
        // The dialog is only shown while the main activity is in front; otherwise it stays built
        // but hidden until a later call shows it.
        if (MainActivity.isForeground) {
            if (updateDialog != null) {
                updateDialog.show();
            }
        }
    }
}
