/*
 * Drives the settings screen under Robolectric. It opens the screen from the home screen's
 * settings button and checks its row count, then clicks each option and reads back what it wrote:
 * AppPreferences for every option, and also the NotificationManager for the shortcut. The
 * page-size and margin choices open dialogs, so the main loop is idled first and the newest dialog
 * is taken from ShadowDialog; findList searches that dialog's view tree for the size list. All
 * steps share the one preference singleton, so each assertion reads the state the click before it
 * left.
 */
package com.pelvefen.document.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.R;
import com.pelvefen.document.pdf.PdfManager;
import com.pelvefen.document.prefs.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void theSettingsScreenWritesTheShortcutSmartCropAndPdfChoices() throws Exception {
        Activity home = AppDriver.launch();
        home.findViewById(R.id.main_settings).performClick();
        // The click only queues the intent; AppDriver.start then builds the settings activity from
        // that same intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = AppDriver.start(SettingsActivity.class, next);
        // the title bar and the four options, no other
        ViewGroup rows = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // The title bar plus four option rows gives 5; adding or removing a row changes this
        // count.
        assertEquals(5, rows.getChildCount());

        AppPreferences prefs = AppPreferences.getInstance();
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first click turns the shortcut on, which stores true and posts notification 1048593;
        // the second click turns it off again. Each read uses the opposite default, so a key that
        // was never written fails the assertion.
        settings.findViewById(R.id.settings_notification).performClick();
        assertTrue(prefs.getBoolean("notification_bar", false));
        assertNotNull(shadowOf(notifications).getNotification(1048593));
        settings.findViewById(R.id.settings_notification).performClick();
        assertFalse(prefs.getBoolean("notification_bar", true));
        assertNull(shadowOf(notifications).getNotification(1048593));

        // The current value is read first because it is not assumed, and the click must flip
        // whatever it was.
        boolean smartCrop = prefs.getBoolean("open_smart_crop", true);
        settings.findViewById(R.id.settings_smart_crop).performClick();
        assertEquals(!smartCrop, prefs.getBoolean("open_smart_crop", smartCrop));

        settings.findViewById(R.id.settings_page_size).performClick();
        // The dialog is only there after a main-loop turn.
        AppDriver.idle();
        Dialog sizes = ShadowDialog.getLatestDialog();
        RecyclerView list = findList(sizes.getWindow().getDecorView(), RecyclerView.class);
        // One row per entry of PAGE_SIZES, all laid out at once.
        assertEquals(PdfManager.PAGE_SIZES.length, list.getChildCount());
        // Tapping the first row must close the dialog, mark that entry selected and store its name
        // under "pdfSize".
        list.getChildAt(0).performClick();
        assertFalse(sizes.isShowing());
        assertTrue(PdfManager.PAGE_SIZES[0].selected);
        assertEquals(PdfManager.PAGE_SIZES[0].name, prefs.getString("pdfSize", null));

        settings.findViewById(R.id.settings_margin).performClick();
        AppDriver.idle();
        AlertDialog margins = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = margins.getListView();
        // Position 2 and id 2 pick the third margin, which must then be selected and stored by its
        // key under "pdfMargin".
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        assertFalse(margins.isShowing());
        assertTrue(PdfManager.MARGINS[2].selected);
        assertEquals(PdfManager.MARGINS[2].key, prefs.getString("pdfMargin", null));
    }

    /**
     * Depth-first search that checks the root itself first and returns the first view of the type,
     * or null when the tree has none.
     */
    private static <T extends View> T findList(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findList(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
