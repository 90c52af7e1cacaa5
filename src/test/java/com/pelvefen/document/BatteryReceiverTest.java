/*
 * Tests the charger relaunch through real broadcasts. After ACTION_POWER_CONNECTED the app starts
 * MainActivity with isCharge set, and that activity sends its task to the back. The
 * restart_app_time preference limits the relaunch to once a day, and a second open screen stops
 * it. freshProcess first resets the static state that Robolectric keeps between tests.
 */
package com.pelvefen.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.ui.MainActivity;
import com.pelvefen.document.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BatteryReceiverTest {

    @Test
    public void theChargerRelaunchesTheAppOnceADayWhenAtMostOneScreenIsOpen() throws Exception {
        LeApplication app = freshProcess();
        // Zero makes the last relaunch look long past, so the first broadcast passes the
        // once-a-day check.
        AppPreferences.getInstance().putLong("restart_app_time", 0L);

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppDriver.idle();
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(relaunch.getBooleanExtra("isCharge", false));
        // Starting the recorded intent shows what MainActivity does with isCharge: it moves its
        // task to the back.
        MainActivity home = AppDriver.start(MainActivity.class, relaunch);
        assertTrue(shadowOf(home).isTaskMovedToBack());

        // not again within the day
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppDriver.idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // a day later, with the home screen in front: it stays in front
        AppPreferences.getInstance().putLong("restart_app_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        // restart_app_time is now 25 hours old, which exceeds the day limit, so a relaunch is due
        // again.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppDriver.idle();
        // With only the home screen open the relaunch still happens, but isCharge arrives false,
        // so the screen stays in front.
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("isCharge", true));

        // a day later, with a second screen open
        AppPreferences.getInstance().putLong("restart_app_time", System.currentTimeMillis() - 25 * 3600 * 1000L);
        // With SettingsActivity open there are two screens, so the next broadcast starts nothing.
        AppDriver.start(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        AppDriver.idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Robolectric keeps static fields from earlier tests; a real start has a new process. */
    private static LeApplication freshProcess() throws Exception {
        LeApplication app = LeApplication.getInstance();
        // Empties the open-screen list left by earlier tests so the count starts at zero.
        BaseActivity.activities.clear();
        if (shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)).isEmpty()) {
            // Re-registers only when no receiver answers the broadcast; the static instance is
            // cleared by reflection first so register() starts from no instance.
            Field instance = BatteryReceiver.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            BatteryReceiver.register();
        }
        return app;
    }
}
