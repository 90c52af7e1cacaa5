/*
 * Runs photo translation end to end against a local OCR stub server that OcrTest starts once for
 * the whole class. A printed page is opened in the preview, and English to Spanish is chosen
 * through the language pickers. The result screen is then checked for the overlay text, its place
 * over the photo, its show and hide toggle, and both copy buttons. Other tests check the failure
 * toast for a shot without text or for a refused pair. A further test replaces RxJava's
 * computation scheduler with a test clock and checks that pressing back while the translation is
 * pending leaves no time-out toast.
 */
package com.pelvefen.document.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.OCR.OcrTest;
import com.pelvefen.document.OCR.TencentOcrResult;
import com.pelvefen.document.R;
import com.pelvefen.document.camera.CameraActivity;
import com.pelvefen.document.ui.PreviewActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Photo translation, English to Spanish, against stubs/ocr-server (tesseract + apertium). */
@RunWith(RobolectricTestRunner.class)
public class PhotoTranslateTest {
    /**
     * The expected translation of the two OcrTest.LINES, joined by one newline as the overlay
     * shows them.
     */
    private static final String SPANISH = "El gato es negro\nLa casa es grande";

    @BeforeClass
    public static void startServer() throws IOException {
        // Started once per class, so all tests share one server; it is stopped after the last
        // test.
        OcrTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        OcrTest.stopServer();
    }

    @Test
    public void aPageTranslatedShowsTheTranslationOverThePhoto() throws Exception {
        PreviewActivity preview = englishToSpanishPanel();
        preview.findViewById(R.id.translate_image).performClick();
        // Translation finishes asynchronously, so the test waits for the result activity to be
        // started instead of checking right after the click.
        AppDriver.until("the result screen", () -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent next = shadowOf(preview).getNextStartedActivity();
        TranslateResultActivity result = AppDriver.start(TranslateResultActivity.class, next);
        AppDriver.idle();

        TextView overlay = result.findViewById(R.id.tran_result);
        View image = result.findViewById(R.id.image);
        assertEquals(SPANISH, overlay.getText().toString());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // on the photo (1000 x 440, drawn centred and fitted) where its first line of text begins
        TencentOcrResult first = next.<TencentOcrResult>getParcelableArrayListExtra("translate_result").get(0);
        // Fit-centre scale is the smaller of the two ratios, so the whole photo fits. For example,
        // a 500 by 500 view gives min(0.5, 1.136) = 0.5, which draws the photo at 500 by 220 with
        // 140 pixels of padding above and below.
        float scale = Math.min(image.getWidth() / 1000f, image.getHeight() / 440f);
        // The horizontal padding plus the block's x times the scale; top is worked out the same
        // way with heights.
        float left = image.getX() + (image.getWidth() - 1000 * scale) / 2 + first.getX() * scale;
        float top = image.getY() + (image.getHeight() - 440 * scale) / 2 + first.getY() * scale;
        // A two-pixel tolerance absorbs the rounding in the overlay's placement.
        assertEquals(left, overlay.getX(), 2);
        assertEquals(top, overlay.getY(), 2);
        // The artworkMaster view toggles the overlay between gone and visible.
        result.findViewById(R.id.artworkMaster).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        result.findViewById(R.id.artworkMaster).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());

        result.findViewById(R.id.fromCopy).performClick();
        // Copying the source puts each recognized line on the clipboard with a trailing newline,
        // and shows the copy_success toast.
        assertEquals(OcrTest.LINES[0] + "\n" + OcrTest.LINES[1] + "\n", OcrTest.clipboardText());
        OcrTest.assertToast(R.string.copy_success);
        result.findViewById(R.id.toCopy).performClick();
        // Copying the translation puts the joined Spanish text on the clipboard with one trailing
        // newline.
        assertEquals(SPANISH + "\n", OcrTest.clipboardText());
    }

    @Test
    public void aShotWithoutTextOrARefusedPairFails() throws Exception {
        CameraActivity camera = OcrTest.openCamera();
        // The first shot uses the camera's default picture, which gives nothing to recognize, so
        // only the failure toast is awaited.
        camera.findViewById(R.id.translate_view).performClick();
        pick(camera, R.id.to, R.id.to_language_list, "Spanish");
        camera.findViewById(R.id.take_picture).performClick();
        awaitFailure();

        // The cameraview.picture property points the camera at a printed page of OcrTest.LINES, so
        // this shot has text and only the French target can make it fail.
        System.setProperty("cameraview.picture", OcrTest.printed("shot.jpg", OcrTest.LINES).getPath());
        try {
            // Reset so that the awaited toast must come from this shot and not from the earlier
            // failure, which has the same text.
            ShadowToast.reset();
            pick(camera, R.id.to, R.id.to_language_list, "French");
            camera.findViewById(R.id.take_picture).performClick();
            awaitFailure();
            // A failed translation starts no result screen.
            assertNull(shadowOf(camera).getNextStartedActivity());
        } finally {
            // Cleared in finally so that later tests get the default picture even if an assertion
            // fails.
            System.clearProperty("cameraview.picture");
        }
    }

    @Test
    public void backDuringTheTranslationShowsNoTimeOut() throws Exception {
        PreviewActivity preview = englishToSpanishPanel();
        TestScheduler clock = new TestScheduler();
        // Every request for the computation scheduler now returns the test clock, so timed
        // operators only move when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            preview.findViewById(R.id.translate_image).performClick();
            // Two requests are awaited, the second being the recognized text sent out for
            // translation, before back is posted.
            OcrTest.awaitRequest(true);
            OcrTest.awaitRequest(false);
            // back comes right after the recognized text has gone out for translation
            new Handler(Looper.getMainLooper()).post(() ->
                    preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            AppDriver.idle();
            // Moves the test clock 15 seconds on. A time-out scheduled on it within that span and
            // not cancelled by back would now fire and raise a toast.
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            AppDriver.idle();
            assertNull("no time-out after back", ShadowToast.getLatestToast());
            assertNull(shadowOf(preview).getNextStartedActivity());
        } finally {
            // Restores the default schedulers even when an assertion fails, so later tests run on
            // real time.
            RxJavaPlugins.reset();
        }
    }

    /** A printed page in the preview, its translation panel open with English to Spanish chosen. */
    private static PreviewActivity englishToSpanishPanel() throws Exception {
        // openPage shows the printed page in the preview; the translate_preview click opens the
        // panel that holds the from and to pickers.
        PreviewActivity preview = OcrTest.openPage(OcrTest.printed("page.jpg", OcrTest.LINES));
        preview.findViewById(R.id.translate_preview).performClick();
        pick(preview, R.id.from, R.id.from_language_list, "English");
        pick(preview, R.id.to, R.id.to_language_list, "Spanish");
        return preview;
    }

    /** Opens a language picker and taps the language's row. */
    private static void pick(Activity activity, int toggle, int list, String language) {
        // The toggle opens the picker list, whose rows are LanguageOption items matched by their
        // exact name.
        activity.findViewById(toggle).performClick();
        PopupListView popup = activity.findViewById(list);
        for (int i = 0; i < popup.getCount(); i++) {
            if (((LanguageOption) popup.getItemAtPosition(i)).getName().equals(language)) {
                // performItemClick with a null view runs the list's item listener for that row,
                // the same as a tap.
                popup.performItemClick(null, i, i);
                return;
            }
        }
        // A language that is not offered fails the test and names the language.
        throw new AssertionError(language + " not offered");
    }

    private static void awaitFailure() {
        // The toast text is resolved once, so the polled condition only compares strings.
        String fail = LeApplication.getInstance().getString(R.string.translate_fail);
        AppDriver.until("the failure toast", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
    }
}
