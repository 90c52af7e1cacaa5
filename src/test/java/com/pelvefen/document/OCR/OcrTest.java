/*
 * Runs OCR end to end under Robolectric against a local python server that starts once for the
 * class. startServer reads the port the server prints and publishes the base URL in the ocr.server
 * system property, which some tests change to point the app elsewhere. Each test opens a page
 * through openPage (a Doc row, then home, folder and preview) or the camera through openCamera,
 * picks an engine in the chooser dialog, and waits with AppDriver.until for the result dialog or a
 * toast. The standard engine answers with one block per line. The enhanced one spends a use from
 * the ocr_count preference and answers with a single block.
 */
package com.pelvefen.document.OCR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.camera.CameraActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.docs.DocChildrenActivity;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.ui.PreviewActivity;
import com.pelvefen.document.view.OcrChooseDialog;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** OCR of a page and of a camera shot, against stubs/ocr-server (tesseract); its helpers serve the translation tests too. */
@RunWith(RobolectricTestRunner.class)
public class OcrTest {
    /**
     * Drawn into test images by printed; the standard engine is expected to return each line as
     * its own numbered block.
     */
    public static final String[] LINES = {"The cat is black", "The house is big"};
    private static Process server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the server pick a free port; its error stream goes to the test's stderr.
        server = new ProcessBuilder("python3", "stubs/ocr-server/server.py", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks until the server prints its first line, which must read "PORT <n>".
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Must be set before any OCR request, since tests redirect requests by changing this
        // property.
        System.setProperty("ocr.server", "http://localhost:" + line.substring("PORT ".length()));
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared so that later classes don't reach a stopped server.
        server.destroy();
        System.clearProperty("ocr.server");
    }

    @Test
    public void ocrOfAPageListsTheNumberedBlocksAndCopiesThem() throws Exception {
        PreviewActivity preview = openPage(printed("page.jpg", LINES));
        preview.findViewById(R.id.ocr_pre).performClick();
        AppDriver.idle();
        // Picks the standard engine, which needs no stored use.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ocr_tencent).performClick();
        Dialog result = awaitResultDialog();
        RecyclerView list = result.findViewById(R.id.ocr_recycler_view);
        // texts collects visible TextViews in layout order, so each block yields its number and
        // then its text: 1, line one, 2, line two.
        assertEquals(Arrays.asList("1", LINES[0], "2", LINES[1]), AppDriver.texts(list));

        result.findViewById(R.id.ocr_copy).performClick();
        // Copy joins the blocks with a newline between them and none at the end.
        assertEquals(LINES[0] + "\n" + LINES[1], clipboardText());
        assertToast(R.string.ocr_copy_success);
    }

    @Test
    public void theEnhancedEngineTakesAUseLeftAndTheStandardOneStaysStandard() throws Exception {
        PreviewActivity preview = openPage(printed("page.jpg", LINES));
        OcrChooseDialog chooser = chooser(preview, "0");
        chooser.findViewById(R.id.ll_ocr_google).performClick();
        // With no use left, the enhanced engine is refused with a toast and no request is sent, so
        // the chooser is still the latest dialog.
        assertToast(R.string.not_enough_ocr_usage);
        assertSame("no request", chooser, ShadowDialog.getLatestDialog());
        chooser.dismiss();

        AppPreferences.getInstance().putInt("ocr_count", 1); // as a watched video would
        chooser = chooser(preview, "1");
        chooser.findViewById(R.id.ll_ocr_google).performClick();
        assertFalse(chooser.isShowing());
        Dialog result = awaitResultDialog();
        // The enhanced answer is a single block holding every line, each followed by a newline.
        assertEquals(Arrays.asList("1", LINES[0] + "\n" + LINES[1] + "\n"), AppDriver.texts(result.findViewById(R.id.ocr_recycler_view)));
        // The use is spent: ocr_count goes from 1 to 0.
        assertEquals(0, AppPreferences.getInstance().getInt("ocr_count", 0));
        result.dismiss();

        // The standard engine still works with zero uses.
        chooser(preview, "0").findViewById(R.id.tv_ocr_tencent).performClick();
        result = awaitResultDialog();
        assertEquals(Arrays.asList("1", LINES[0], "2", LINES[1]), AppDriver.texts(result.findViewById(R.id.ocr_recycler_view)));
    }

    private static OcrChooseDialog chooser(PreviewActivity preview, String usesLeft) {
        preview.findViewById(R.id.ocr_pre).performClick();
        AppDriver.idle();
        OcrChooseDialog chooser = (OcrChooseDialog) ShadowDialog.getLatestDialog();
        // tv_ocr_times shows the number of uses left, so this check also reads the stored count.
        assertEquals(usesLeft, ((android.widget.TextView) chooser.findViewById(R.id.tv_ocr_times)).getText().toString());
        return chooser;
    }

    @Test
    public void noNetworkSendsNothingAndAnUnreachableServerOrAPageWithoutTextFails() throws Exception {
        // A blank white page with no lines, used for the no-text failure at the end.
        PreviewActivity preview = openPage(printed("blank.jpg"));
        ConnectivityManager manager = (ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // A disconnected active network makes the app treat the device as offline; the previous
        // info is kept so it can be restored.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        preview.findViewById(R.id.ocr_pre).performClick();
        AppDriver.idle();
        assertToast(R.string.network_off);
        // Offline, the OCR button only shows a toast and offers no engine.
        assertFalse("no engine offered", ShadowDialog.getLatestDialog() instanceof OcrChooseDialog);
        shadowOf(manager).setActiveNetworkInfo(online);

        String server = System.getProperty("ocr.server");
        // Binding and then closing a socket leaves a port with nothing listening, so connections
        // to it are refused at once.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("ocr.server", "http://localhost:" + closed.getLocalPort());
        }
        try {
            ocrFails(preview); // at once, not after the 15 s time-out
        } finally {
            // Restored in finally so that the blank-page call and later tests reach the real
            // server.
            System.setProperty("ocr.server", server);
        }
        // Clears the earlier failure toast so that the next until waits for a new one.
        ShadowToast.reset();
        ocrFails(preview);
        // A page without text also fails, and no dialog with a result list appears.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.ocr_recycler_view));
    }

    private static void ocrFails(PreviewActivity preview) {
        preview.findViewById(R.id.ocr_pre).performClick();
        AppDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ocr_tencent).performClick();
        // Polls until the latest toast reads ocr_detect_failed, for at most 20 s.
        AppDriver.until("the failure toast", () -> LeApplication.getInstance().getString(R.string.ocr_detect_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cameraOcrUsesGoogleWhileAUseIsLeft() throws Exception {
        // Points the camera's shot at the printed image; cleared in finally.
        System.setProperty("cameraview.picture", printed("shot.jpg", LINES).getPath());
        try {
            CameraActivity camera = openCamera();
            // Switches the camera to OCR mode and selects the enhanced engine before any shot.
            camera.findViewById(R.id.ocr_view).performClick();
            camera.findViewById(R.id.tv_ocr_google).performClick();
            camera.findViewById(R.id.take_picture).performClick();
            AppDriver.until("the no-use toast", () -> LeApplication.getInstance().getString(R.string.not_enough_ocr_usage)
                    .equals(ShadowToast.getTextOfLatestToast()));

            // The ad view starts VideoActivity; returning RESULT_OK from it grants one use, shown
            // as "1".
            camera.findViewById(R.id.tv_ocr_ad).performClick();
            Intent video = shadowOf(camera).getNextStartedActivity();
            assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
            shadowOf(camera).receiveResult(video, Activity.RESULT_OK, null);
            assertEquals("1", ((android.widget.TextView) camera.findViewById(R.id.tv_ocr_times)).getText().toString());

            // The second shot spends that use, so the count goes back to "0".
            camera.findViewById(R.id.take_picture).performClick();
            Dialog result = awaitResultDialog();
            String text = String.join("", AppDriver.texts(result.findViewById(R.id.ocr_recycler_view)));
            // Block texts are joined without separators and only checked to contain both lines, so
            // how the lines are split into blocks doesn't matter here.
            assertTrue(text, text.contains(LINES[0]) && text.contains(LINES[1]));
            assertEquals("0", ((android.widget.TextView) camera.findViewById(R.id.tv_ocr_times)).getText().toString());
        } finally {
            System.clearProperty("cameraview.picture");
        }
    }

    @Test
    public void cancellingTheLoadingDialogDropsTheAnswer() throws Exception {
        PreviewActivity preview = openPage(printed("page.jpg", LINES));
        // With the computation scheduler replaced, time passes only through advanceTimeBy, so the
        // 15 s time-out fires only when the test chooses.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            preview.findViewById(R.id.ocr_pre).performClick();
            AppDriver.idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ocr_tencent).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            // the user cancels while the server works on the picture
            String request = "OkHttp " + System.getProperty("ocr.server");
            long end = System.currentTimeMillis() + 20000;
            // Cancels only once the request is under way, so the test covers an answer that
            // arrives after the cancel.
            while (!running(request) && System.currentTimeMillis() < end) {
                Thread.sleep(2);
            }
            loading.onBackPressed();
            AppDriver.idle();
            // Waits for the late answer to arrive, idles so its delivery runs, then lets the
            // time-out pass.
            while (running(request) && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            AppDriver.idle();
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            AppDriver.idle();
            assertFalse(loading.isShowing());
            // Neither the late answer nor the time-out may show anything.
            assertSame("no result dialog", loading, ShadowDialog.getLatestDialog());
            assertNull("no time-out after a cancel", ShadowToast.getLatestToast());
        } finally {
            // Restores the default schedulers for other tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void closingThePageDuringEnhancedOcrShowsNoTimeOut() throws Exception {
        PreviewActivity preview = openPage(printed("page.jpg", LINES));
        AppPreferences.getInstance().putInt("ocr_count", 1);
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            chooser(preview, "1").findViewById(R.id.ll_ocr_google).performClick();
            awaitRequest(true);
            // Destroys the preview while the request is in flight; advancing the clock afterwards
            // must show no time-out toast.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(preview);
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            AppDriver.idle();
            assertNull("no time-out after the page closed", ShadowToast.getLatestToast());
            // Waits for the request to end so that its thread doesn't carry into the next test.
            awaitRequest(false);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void theAnswerForAPageLeftBehindDoesNotEndTheNextPagesRecognition() throws Exception {
        // This row is numbered 2 and second.jpg is numbered 1; first.jpg comes first in the
        // preview, as the LINES[1] result after setCurrentItem(1) shows.
        LeApplication.getInstance().getDaoSession().getDocDao()
                .insert(new Doc(null, "scans", 1000L, 2, printed("first.jpg", LINES[0]).getPath(), null, 0));
        PreviewActivity preview = openPage(printed("second.jpg", LINES[1]));
        chooser(preview, "0").findViewById(R.id.tv_ocr_tencent).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        awaitRequest(true);
        // Cancels the first page while its request is still in flight.
        loading.onBackPressed();
        AppDriver.idle();
        ((ViewPager) preview.findViewById(R.id.pre_viewpager)).setCurrentItem(1);
        preview.findViewById(R.id.ocr_pre).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        awaitRequest(false); // the first page's answer waits for the main thread
        chooser.findViewById(R.id.tv_ocr_tencent).performClick();
        AppDriver.idle();
        // If the first page's late answer had been taken as this page's answer, the loading dialog
        // would already have closed.
        assertTrue("the second page is still being recognized", loading.isShowing());
        Dialog result = awaitResultDialog();
        // The single block comes from second.jpg only.
        assertEquals(Arrays.asList("1", LINES[1]), AppDriver.texts(result.findViewById(R.id.ocr_recycler_view)));
    }

    /** Waits until a request to the server is, or no longer is, under way. */
    public static void awaitRequest(boolean underWay) throws InterruptedException {
        String request = "OkHttp " + System.getProperty("ocr.server");
        long end = System.currentTimeMillis() + 20000;
        // Polls every 2 ms for up to 20 s and returns without failing at the limit; the caller's
        // later assertions catch a request that never changed state.
        while (running(request) != underWay && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
    }

    private static boolean running(String threadName) {
        // Matches by prefix because the thread name continues with the rest of the URL.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith(threadName));
    }

    /** A JPEG of black lines of text on white. */
    public static File printed(String name, String... lines) throws IOException {
        // Height grows 120 px per line: two lines give a 1000 x 440 image with baselines at 160
        // and 280.
        Bitmap bitmap = Bitmap.createBitmap(1000, 200 + 120 * lines.length, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(72);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 60, 160 + 120 * i, paint);
        }
        File file = new File(LeApplication.getInstance().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** From the app's start: the folder holding the picture, then its page in the preview. */
    public static PreviewActivity openPage(File picture) throws Exception {
        // Inserted before launch so that the home list shows it; the other rows in these tests use
        // the same name and createTime, so their pages appear together.
        LeApplication.getInstance().getDaoSession().getDocDao().insert(new Doc(null, "scans", 1000L, 1, picture.getPath(), null, 0));
        Activity home = AppDriver.launch();
        tapFirstItem(home);
        // Robolectric records startActivity instead of running it, so the folder screen is started
        // from the recorded intent.
        Activity folder = AppDriver.start(DocChildrenActivity.class, shadowOf(home).getNextStartedActivity());
        tapFirstItem(folder);
        return AppDriver.start(PreviewActivity.class, shadowOf(folder).getNextStartedActivity());
    }

    /** From the app's start: the camera, as the home screen's camera button opens it. */
    public static CameraActivity openCamera() throws Exception {
        Activity home = AppDriver.launch();
        // Permissions are granted before the tap so that the camera button goes on to start the
        // camera.
        shadowOf(LeApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.main_camera).performClick();
        return AppDriver.start(CameraActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private static void tapFirstItem(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.documents_data);
        // Items appear only after the list has loaded, so the test waits for the first image view.
        AppDriver.until("an item", () -> list.findViewById(R.id.item_documents_image) != null);
        list.findViewById(R.id.item_documents_image).performClick();
    }

    private static Dialog awaitResultDialog() {
        // Ready means a showing dialog that has the OCR list with at least one row attached, which
        // sets it apart from the loading and chooser dialogs.
        AppDriver.until("the result dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ocr_recycler_view) != null
                && ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.ocr_recycler_view)).getChildCount() > 0);
        return ShadowDialog.getLatestDialog();
    }

    public static void assertToast(int text) {
        assertEquals(LeApplication.getInstance().getString(text), ShadowToast.getTextOfLatestToast());
    }

    public static String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) LeApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip; with nothing copied this throws and the test
        // fails.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
