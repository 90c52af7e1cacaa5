/*
 * Tests the ongoing notification of camera shortcuts. With notification_bar on, onCreate posts
 * notification 1048593 with the layout_constant_notification layout. The test inflates its
 * RemoteViews, taps each shortcut and follows the intents. tap captures the MainActivity intent
 * that a shortcut starts. camera idles the main looper and captures the CameraActivity intent that
 * MainActivity starts next, which must carry orgin_from_main and the function_id expected for that
 * shortcut.
 */
package com.pelvefen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.pelvefen.document.camera.CameraActivity;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LeApplicationTest {

    @Test
    public void theShortcutNotificationOpensTheCameraInEachMode() throws Exception {
        LeApplication app = LeApplication.getInstance();
        AppPreferences.getInstance().putBoolean("notification_bar", true);
        try {
            // Calling onCreate again replays an app start with the preference on; the finally
            // turns it off so other tests run without the bar.
            app.onCreate(); // the next start of the app
        } finally {
            AppPreferences.getInstance().putBoolean("notification_bar", false);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1048593);
        assertEquals(R.layout.layout_constant_notification, notification.contentView.getLayoutId());
        // apply inflates the RemoteViews into ordinary views, so tap can click them by id.
        View shortcuts = notification.contentView.apply(app, new FrameLayout(app));

        // a shortcut while the app has no screen: MainActivity starts and opens the camera
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, tap(app, shortcuts, R.id.ll_ocr)).setup();
        assertEquals(65538, camera(home).getIntExtra("function_id", 0));
        // the others reach the running MainActivity (singleTask)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager()
                .getActivityInfo(new ComponentName(app, MainActivity.class), 0).launchMode);
        // newIntent hands the intent to the same instance, as singleTask does on a device, so this
        // covers the onNewIntent path.
        home.newIntent(tap(app, shortcuts, R.id.ll_pdf));
        assertEquals(65537, camera(home).getIntExtra("function_id", 0));
        home.newIntent(tap(app, shortcuts, R.id.ll_translate));
        Intent translate = camera(home);
        assertEquals(65539, translate.getIntExtra("function_id", 0));
        // Starting the camera with the translate intent checks that the translate mode view is
        // visible.
        CameraActivity camera = AppDriver.start(CameraActivity.class, translate);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.rl_translate_mode).getVisibility());
    }

    private static Intent tap(LeApplication app, View shortcuts, int id) {
        shortcuts.findViewById(id).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Each shortcut must pass through MainActivity rather than open the camera directly.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Intent camera(ActivityController<MainActivity> home) {
        // Idling lets MainActivity carry out its pending camera start before the intent is read.
        AppDriver.idle();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("orgin_from_main", false));
        return intent;
    }
}
