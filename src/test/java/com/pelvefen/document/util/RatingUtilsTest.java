/*
 * Tests the rating prompt that the home screen shows after a delay. The prompt is gated by
 * preference keys: install time, the rated flag, the trigger count, the last-shown time, and the
 * first-open, share and preview flags. Each test writes those keys through the AppPreferences
 * singleton, then starts or resumes MainActivity and advances the main looper 1300 ms. prompt()
 * then asserts that a rating dialog is showing; assertNoPrompt asserts that the count of shown
 * dialogs did not change. Taps go through tap and tapStar, which first require the view to be
 * usable. The last test checks that CustomRatingBar keeps star widths when only tapering is set.
 */
package com.pelvefen.document.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.feedback.CustomRatingBar;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RatingUtilsTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms; the L keeps the product long.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private final AppPreferences prefs = AppPreferences.getInstance();

    @Test
    public void thePromptLeadsToAToastTheFeedbackOrThePlayStore() {
        // An install two days old passes the one-day wait. The first-open flag is set so the test
        // can check that showing the prompt clears it.
        notRatedYet(0);
        prefs.putLong("install_time", System.currentTimeMillis() - 2 * DAY);
        prefs.putBoolean("install_app_over_day_frist_open", true);
        ActivityController<MainActivity> home = home();
        Dialog rating = prompt();
        assertFalse(prefs.getBoolean("install_app_over_day_frist_open", true));

        // Tapping rate before choosing a star must only show the rate_us_above toast and leave the
        // dialog open.
        tap(rating, R.id.tv_rateus);
        assertEquals(home.get().getString(R.string.rate_us_above), ShadowToast.getTextOfLatestToast());
        assertTrue(rating.isShowing());
        // Two stars lead to the feedback dialog with its text field, and the prompt is recorded as
        // rated.
        tapStar(rating, 2);
        tap(rating, R.id.tv_rateus);
        assertFalse(rating.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_feedback));
        assertTrue(prefs.getBoolean("rating_us", false));

        // another day, after a share
        notRatedYet(1);
        prefs.putBoolean("is_shared", true);
        // Pausing and resuming the same activity runs the check again.
        home.pause().resume();
        rating = prompt();
        assertFalse(prefs.getBoolean("is_shared", true));
        // Five stars lead to a second dialog, whose feedback button must open the store page as an
        // ACTION_VIEW intent.
        tapStar(rating, 5);
        tap(rating, R.id.tv_rateus);
        Dialog play = ShadowDialog.getLatestDialog();
        tap(play, R.id.tv_feedback);
        Intent store = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pelvefen.document", store.getDataString());
    }

    @Test
    public void thePromptWaitsADayAndStopsWhenRatedShownThriceOrShownToday() {
        notRatedYet(0);
        // An install made just now means the first day, so no prompt appears even with a count of
        // 0.
        prefs.putLong("install_time", System.currentTimeMillis());
        ActivityController<MainActivity> home = home();
        assertNoPrompt("on the first day");

        // With is_previewd true the prompt can appear although install_time is now, as the last
        // step shows; each case after this blocks it with one other key.
        prefs.putBoolean("is_previewd", true);
        prefs.putBoolean("rating_us", true);
        assertNoPrompt("when rated", home);
        // A trigger count of 3 blocks the prompt; 2 does not, as the final step shows.
        notRatedYet(3);
        assertNoPrompt("after three times", home);
        notRatedYet(2);
        // A count of 2, but shown just now, must also block it.
        prefs.putLong("rating_is_show_today", System.currentTimeMillis());
        assertNoPrompt("twice a day", home);

        notRatedYet(2);
        home.pause().resume();
        prompt();
    }

    @Test
    public void taperedStarsWithoutASizeKeepTheirOwnSize() {
        // The attribute set holds starTapering and no star size, so every star must keep a
        // WRAP_CONTENT width.
        CustomRatingBar bar = new CustomRatingBar(home().get(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.starTapering, "true").build());
        for (int i = 0; i < bar.getChildCount(); i++) {
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.getChildAt(i).getLayoutParams().width);
        }
    }

    private void notRatedYet(int times) {
        prefs.putBoolean("rating_us", false);
        prefs.putInt("rating_trigger_times", times);
        // One millisecond more than a day back, so the last showing lies strictly over a day ago.
        prefs.putLong("rating_is_show_today", System.currentTimeMillis() - DAY - 1);
    }

    private static ActivityController<MainActivity> home() {
        LeApplication app = LeApplication.getInstance();
        // Starts MainActivity from the package's launch intent, as the launcher would; setup runs
        // create through resume.
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    private static Dialog prompt() {
        // 1300 ms of main-looper time is enough for the delayed prompt in these tests to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        assertNotNull(rating.findViewById(R.id.ratingbar));
        return rating;
    }

    private static void assertNoPrompt(String when, ActivityController<MainActivity> home) {
        home.pause().resume();
        assertNoPrompt(when);
    }

    private static void assertNoPrompt(String when) {
        // Earlier dialogs stay in the shown list, so the check compares the count before and after
        // the wait rather than looking for zero.
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(when, shown, ShadowDialog.getShownDialogs().size());
    }

    private static void tap(Dialog dialog, int id) {
        View view = dialog.findViewById(id);
        // performClick alone would fire on a hidden or disabled view, so the view is first
        // required to be shown and enabled, as a user would need it.
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
    }

    /** A user can only tap an enabled star: the bar must be clickable from its layout. */
    private static void tapStar(Dialog dialog, int stars) {
        // Stars are the rating bar's children in order, so 2 stars means child index 1.
        View star = ((ViewGroup) dialog.findViewById(R.id.ratingbar)).getChildAt(stars - 1);
        assertTrue(star.isEnabled());
        star.performClick();
    }
}
