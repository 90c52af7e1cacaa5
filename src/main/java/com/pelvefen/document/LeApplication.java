/*
 * The application entry point, which sets up process-wide state only in the main process. That
 * state is the singleton reference, the greenDAO session, AppStateManager, the FacePlus client,
 * the first install time, AppInitializer, the optional persistent notification and the charging
 * receiver. Other code reaches it through getInstance, which throws until the main process has run
 * onCreate. The persistent notification has three buttons, and each opens MainActivity with its
 * own function_id extra.
 */
package com.pelvefen.document;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.happylife.face_plus.FacePlusClient;
import com.happylife.framework.base.app.core.BaseApplication;
import com.pelvefen.document.db.DocDaoMaster;
import com.pelvefen.document.db.DocDaoSession;
import com.pelvefen.document.db.DocUpgradeHelper;
import com.pelvefen.document.lifecycle.AppStateManager;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.async.AppInitializer;
import com.pelvefen.document.util.ProcessUtils;
import com.pelvefen.document.ui.MainActivity;

import java.util.Random;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class LeApplication extends BaseApplication {
    private static LeApplication instance;
    private DocDaoSession daoSession;
    public Random random = new Random();
    /**
     * Throws instead of returning null when onCreate has not yet run, or when it returned early in
     * a process other than the main one.
     */
    public synchronized static LeApplication getInstance() {
        if (instance == null) {
            throw new RuntimeException("LeApplication is null or dead.");
        }
        return instance;
    }

    public DocDaoSession getDaoSession() {
        return daoSession;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = ProcessUtils.getProcessName(this, android.os.Process.myPid());
        // A null process name counts as the main process. A name that differs from the package,
        // such as one with a ':' suffix, returns before any setup, so instance stays null in that
        // process.
        if (processName != null && !processName.equals(getPackageName())) {
            return;
        }
        // instance is set before the steps below because BatteryReceiver.register calls
        // getInstance.
        instance = this;
        initDatabase();
        new AppStateManager(this);
        FacePlusClient.init("YOUR_FACE_PLUS_API_KEY", "YOUR_FACE_PLUS_API_SECRET");
        // The default 0 marks a missing value, so install_time is written on the first run only.
        if (AppPreferences.getInstance().getLong("install_time", 0L) <= 0) {
            AppPreferences.getInstance().putLong("install_time", System.currentTimeMillis());
        }
        AppInitializer.init();
        if (AppPreferences.getInstance().getBoolean("notification_bar", false)) {
            showConstantNotification();
        }
        BatteryReceiver.register();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can load
        // during the rest of startup.
        MultiDex.install(this);
    }

    private void initDatabase() {
        DocUpgradeHelper upgradeHelper = new DocUpgradeHelper(this, "lescanner.db");
        // IdentityScopeType.None turns off greenDAO's identity cache, so each query builds new
        // entity objects.
        daoSession = new DocDaoMaster(upgradeHelper.getWritableDatabase()).newSession(IdentityScopeType.None);
    }

    /**
     * 显示常驻通知栏
     */
    public void showConstantNotification() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.layout_constant_notification);
        Intent intent4Ocr = new Intent(this, MainActivity.class);
        intent4Ocr.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent4Ocr.putExtra("function_id",
                65538);
        // Each button uses its function_id value as the PendingIntent request code. Distinct codes
        // keep the three PendingIntents apart, so FLAG_UPDATE_CURRENT cannot overwrite one
        // button's extras with another's.
        remoteViews.setOnClickPendingIntent(R.id.ll_ocr,
                PendingIntent.getActivity(this, 65538, intent4Ocr, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intent4Pdf = new Intent(this, MainActivity.class);
        intent4Pdf.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent4Pdf.putExtra("function_id",
                65537);
        remoteViews.setOnClickPendingIntent(R.id.ll_pdf,
                PendingIntent.getActivity(this, 65537, intent4Pdf, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intent4Translate = new Intent(this, MainActivity.class);
        intent4Translate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent4Translate.putExtra("function_id",
                65539);
        remoteViews.setOnClickPendingIntent(R.id.ll_translate,
                PendingIntent.getActivity(this, 65539, intent4Translate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        int drawableId = R.drawable.ic_notification_5;
        // nextInt(5) returns 0 to 4. Values 1 to 4 pick icons 1 to 4, and 0 keeps the default icon
        // 5, so each of the five icons has the same chance.
        switch (random.nextInt(5)) {
            case 1:
                drawableId = R.drawable.ic_notification_1;
                break;
            case 2:
                drawableId = R.drawable.ic_notification_2;
                break;
            case 3:
                drawableId = R.drawable.ic_notification_3;
                break;
            case 4:
                drawableId = R.drawable.ic_notification_4;
                break;
        }
        // The channel id is the package name, the same id the channel created below uses.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getPackageName())
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(drawableId)
                .setContent(remoteViews)
                .setOngoing(true)
                .setAutoCancel(false);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and there the channel is created before
        // notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(getPackageName(),
                    "message", NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        if (notificationManager != null) {
            // The id 1048593 is shared with cancelNotification. Calling showConstantNotification
            // again replaces the notification that has this id.
            notificationManager.notify(1048593, builder.build());
        }
    }

    /**
     * 取消通知栏
     */
    public void cancelNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1048593);
        }
    }
}
