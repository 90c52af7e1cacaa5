/*
 * Relaunches MainActivity when the device starts charging, at most once per 24 hours and only
 * while no more than one activity is open. register installs a single receiver for
 * ACTION_POWER_CONNECTED on the application object. The time of the last relaunch is kept in
 * AppPreferences under restart_app_time.
 */
package com.pelvefen.document;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.ui.MainActivity;
import com.pelvefen.document.util.Logger;

public class BatteryReceiver extends BroadcastReceiver {

  private static BatteryReceiver instance;

  public static void register() {
    // A second call finds the static instance already set and returns, so the receiver is
    // registered at most once per process.
    if (instance != null) {
      Logger.log("BatteryBroadcastReceiver", "BatteryBroadcastReceiver is not null");
      return;
    }
    Logger.log("BatteryBroadcastReceiver", "register BatteryBroadcastReceiver");
    instance = new BatteryReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_POWER_CONNECTED);
    LeApplication.getInstance().registerReceiver(instance, filter);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent == null) {
      return;
    }
    String action = intent.getAction();
    Logger.log("BatteryBroadcastReceiver", "BatteryBroadcastReceiver --> onReceive--> " + action);
    switch(action) {
      case Intent.ACTION_POWER_CONNECTED:
        if (BaseActivity.activities.size() > 1) {
          return;
        }
        long lastTime = AppPreferences.getInstance().getLong("restart_app_time", 0L);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms. With no stored time, the default 0 makes the gap
        // huge, so the first charge after install relaunches the app.
        if (System.currentTimeMillis() - lastTime > 24 * 60 * 60 * 1000) {
          Logger.log("BatteryBroadcastReceiver", "重启应用");
          Intent launchIntent = new Intent(context, MainActivity.class);
          launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          boolean isCharge = true;
          // isCharge becomes false only when the sole open activity is a MainActivity in the
          // foreground; with zero open activities it stays true.
          if (BaseActivity.activities.size() == 1 &&
              BaseActivity.activities.get(0) instanceof MainActivity && MainActivity.isForeground) {
            isCharge = false;
          }
          Logger.log("BatteryBroadcastReceiver", "isCharge: " + isCharge);
          launchIntent.putExtra("isCharge", isCharge);
          context.startActivity(launchIntent);
          AppPreferences.getInstance().putLong("restart_app_time", System.currentTimeMillis());
        }
        break;
    }
  }
}
