/*
 * Drives MainActivity with push-message intents that carry action, version and url extras, all
 * built by the message helper. One test checks that an in-app dialog message shows a titled dialog
 * whose confirm view opens the url, clears the stored firebase_message and closes the dialog. The
 * other checks that the close-all broadcast finishes other screens while the home screen opens the
 * message's url. Each test empties the stored firebase_message preference first, so a message
 * saved by an earlier test cannot affect the checks.
 */
package com.pelvefen.document.push2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.ui.MainActivity;
import com.pelvefen.document.ui.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Test
    public void aMessageInTheLaunchIntentShowsTheUpdateDialogOrOpensItsUrl() {
        // Starts from an empty stored message, so the later non-empty check can only pass if this
        // launch saved the message.
        AppPreferences.getInstance().putString("firebase_message", "");
        // The tests expect "greater:0" to match the running app version, while "greater:99"
        // further down does not match it.
        Intent push = message("inappsdialog", "greater:0", "https://example.org/update")
                .putExtra("value", "1").putExtra("title", "New version").putExtra("message", "Faster##scans");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, push).setup();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("New version", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        // The ## separator in the message extra is expected to come out as a line break in the
        // message view.
        assertEquals("Faster\nscans", ((TextView) update.findViewById(R.id.tv_msg)).getText().toString());
        assertFalse(AppPreferences.getInstance().getString("firebase_message", "").isEmpty());

        // The confirm view should start a view of the url, dismiss the dialog and clear the stored
        // message.
        update.findViewById(R.id.tv_firm).performClick();
        AppDriver.idle();
        assertEquals("https://example.org/update", shadowOf(home.get()).getNextStartedActivity().getDataString());
        assertFalse(update.isShowing());
        // The null default makes this check strict: a removed key would fail here instead of
        // matching the empty string.
        assertEquals("", AppPreferences.getInstance().getString("firebase_message", null));

        // without a value: the shown dialog stays closed
        home.newIntent(message("inappsdialog", "greater:0", null));
        assertFalse(update.isShowing());
        // for another version: ignored
        home.newIntent(message("notification", "greater:99", "https://example.org/news"));
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    @Test
    public void theCloseAllBroadcastFinishesTheOtherScreensAndMainHandlesIt() {
        LeApplication app = LeApplication.getInstance();
        AppPreferences.getInstance().putString("firebase_message", "");
        MainActivity home = AppDriver.start(MainActivity.class, new Intent(app, MainActivity.class));
        SettingsActivity settings = AppDriver.start(SettingsActivity.class, new Intent(app, SettingsActivity.class));

        // The test expects "less:99" to match the running version, so the home screen acts on the
        // message that rides on the broadcast.
        Intent close = message("notification", "less:99", "https://example.org/news");
        // Clearing the component turns the explicit intent built by message() into a plain action
        // broadcast, which receivers registered for that action can get.
        app.sendBroadcast(close.setAction("action_close_all_activitys_except_main").setComponent(null));
        AppDriver.idle();
        // Only the other screen finishes; home stays open and starts the message's url.
        assertTrue(settings.isFinishing());
        assertFalse(home.isFinishing());
        assertEquals("https://example.org/news", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /**
     * Builds an explicit MainActivity intent with the three push extras; a null url is put as a
     * null extra.
     */
    private static Intent message(String action, String version, String url) {
        return new Intent(LeApplication.getInstance(), MainActivity.class)
                .putExtra("action", action).putExtra("version", version).putExtra("url", url);
    }
}
