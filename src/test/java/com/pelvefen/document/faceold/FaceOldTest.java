/*
 * End-to-end Robolectric tests of the face-ageing flow. It runs from home's entry through
 * OldDialogActivity, CameraActivity, CropActivity and FaceDetectActivity to
 * FaceOlderResultActivity. The camera's picture comes from the file named in the
 * cameraview.picture system property, which face() fills with a drawn face-like JPEG. next()
 * follows each started intent and records which activity started which, and with what intent, in
 * two identity maps. unwind() then hands finished screens' results back up that chain, as the
 * framework would. home marks where unwinding stops.
 */
package com.pelvefen.document.faceold;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.pelvefen.document.AppDriver;
import com.pelvefen.document.R;
import com.pelvefen.document.faceold.camera.CameraActivity;
import com.pelvefen.document.faceold.camera.CropActivity;
import com.pelvefen.document.faceold.convert.FileUtils;
import com.pelvefen.document.faceold.face.FaceDetectActivity;
import com.pelvefen.document.faceold.face.FaceOlderResultActivity;
import com.pelvefen.document.oldify.OldDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** The face-ageing flow, from the home screen's button to the aged face. */
@RunWith(RobolectricTestRunner.class)
public class FaceOldTest {
    /**
     * The intent each started activity was launched with, keyed by instance; unwind replays
     * results against it.
     */
    private final Map<Activity, Intent> started = new IdentityHashMap<>();
    /**
     * For each activity, the one that started it; unwind walks this chain upward.
     */
    private final Map<Activity, Activity> parents = new IdentityHashMap<>();
    /**
     * The home activity of the current flow, set by camera() or directly; unwind never delivers
     * results to it.
     */
    private Activity home;

    @Before
    public void grantCamera() {
        // Both permissions are granted before any test, so the camera screen can open without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void noPicture() {
        // The picture path is a global property, so it is cleared to keep one test's photo out of
        // the next.
        System.clearProperty("cameraview.picture");
    }

    @Test
    public void homeOpensTheCameraForOneAgedFace() throws Exception {
        // Home's entry opens the camera with faceType 5 and a single face.
        CameraActivity camera = camera();
        assertEquals(5, camera.faceType);
        assertEquals(1, camera.faceNumber);
        assertTrue(((com.google.android.cameraview.CameraView) camera.findViewById(R.id.camera)).isCameraOpened());
    }

    @Test
    public void shutterSavesTheShotAndAFrontShotMirrored() throws Exception {
        // An unturned face; its bytes are compared against what the shutter saves.
        File face = face("face.jpg", 0);
        System.setProperty("cameraview.picture", face.getPath());
        CameraActivity camera = camera();
        click(camera, R.id.iv_take_picture);
        CropActivity crop = next(camera, CropActivity.class);
        String path = crop.getIntent().getStringExtra(crop.getString(R.string.extra_key_path));
        // A back-camera shot is saved byte for byte as the picture source gave it.
        assertArrayEquals(Files.readAllBytes(face.toPath()), Files.readAllBytes(new File(path).toPath()));
        // Backing out of crop hands its result to the camera, which must stay open for another
        // shot.
        crop.onBackPressed();
        unwind(crop);
        assertFalse(camera.isFinishing());

        click(camera, R.id.iv_change_camera);
        click(camera, R.id.iv_take_picture);
        next(camera, CropActivity.class);
        Bitmap shot = BitmapFactory.decodeFile(face.getPath());
        Bitmap mirrored = BitmapFactory.decodeFile(path);
        // After switching to the front camera, the saved shot is mirrored horizontally. With width
        // 480, x = 450 in the source lands at 480 − 1 − 450 = 29, and back again; the green mark
        // at the top left ends up at the top right.
        assertColor(shot.getPixel(shot.getWidth() - 30, 30), mirrored.getPixel(29, 30));
        assertColor(shot.getPixel(29, 30), mirrored.getPixel(shot.getWidth() - 30, 30));
    }

    @Test
    public void leavingTheCameraWhileBackReturnsToTheFirstOfTwoFaces() throws Exception {
        System.setProperty("cameraview.picture", face("face.jpg", 0).getPath());
        home = AppDriver.launch();
        CameraActivity.start(home, 5, 2, 0);
        // Built through a controller so the camera can be paused, stopped and destroyed at the
        // end.
        ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        CameraActivity camera = controller.get();
        parents.put(camera, home);
        click(camera, R.id.iv_take_picture);
        CropActivity crop = next(camera, CropActivity.class);
        // Choosing the first of two faces hands control back to the camera, which must then be at
        // stage 2.
        choose(crop);
        unwind(crop);
        assertEquals(2, camera.stage);
        // Leaving the camera mid-flow and tearing it down must complete without throwing.
        camera.onBackPressed();
        controller.pause().stop().destroy();
    }

    @Test
    public void aPhotoPickedFromTheGalleryGoesToTheCrop() throws Exception {
        File face = face("picked.jpg", 0);
        CameraActivity camera = camera();
        // The album button starts an ACTION_PICK intent.
        click(camera, R.id.iv_album);
        Intent pick = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The content resolver is given a stream for this Uri, so the camera can copy the picked
        // photo; the crop receives a byte-identical file.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(camera.getContentResolver()).registerInputStream(uri, new FileInputStream(face));
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        CropActivity crop = next(camera, CropActivity.class);
        String path = crop.getIntent().getStringExtra(crop.getString(R.string.extra_key_path));
        assertArrayEquals(Files.readAllBytes(face.toPath()), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void theChosenAgeAndASquareCropGoToDetection() throws Exception {
        CropActivity crop = crop(face("face.jpg", 0));
        RecyclerView ages = crop.findViewById(R.id.rv_age);
        // Five age choices; +40 is preselected and marked with the year suffix on a second line.
        AppDriver.until("five ages", () -> ages.getChildCount() == 5);
        String year = crop.getString(R.string.year);
        assertEquals(List.of("+20", "+30", "+40\n" + year, "+50", "+60"), AppDriver.texts(ages));
        // Choosing +60 moves the suffix to it, and +40 loses it.
        ages.getChildAt(4).performClick();
        AppDriver.until("+60 chosen", () -> AppDriver.texts(ages).get(4).equals("+60\n" + year));
        assertEquals("+40", AppDriver.texts(ages).get(2));
        PhotoView photo = crop.findViewById(R.id.photo_view);
        AppDriver.until("the photo", () -> photo.getDrawable() != null);
        // Zooms the photo before choosing, so the saved crop follows the frame rather than the
        // whole image.
        photo.setScale(2f);

        Intent detect = choose(crop);
        // The chosen age travels to detection as 60.
        assertEquals(60, detect.getIntExtra(crop.getString(R.string.extra_key_chooose_age), 0));
        // The crop is saved as a 250×250 square. Its centre and a point 20 px from the top both
        // hold the oval's skin colour (225, 175, 140).
        Bitmap square = BitmapFactory.decodeFile(FileUtils.getPrimaryPath(crop));
        assertEquals(250, square.getWidth());
        assertEquals(250, square.getHeight());
        assertColor(Color.rgb(225, 175, 140), square.getPixel(125, 125));
        assertColor(Color.rgb(225, 175, 140), square.getPixel(125, 20));
    }

    @Test
    public void theFaceIsAgedByTheChosenAgeKeepingItsFeaturesAndShown() throws Exception {
        // A run at the default +40, then a second at +60, for comparison.
        FaceOlderResultActivity result = result(face("face.jpg", 0));
        Bitmap aged = BitmapFactory.decodeFile(FileUtils.getPrimaryPath(result));
        ImageView avatar = result.findViewById(R.id.iv_avatar_1);
        AppDriver.until("the aged face shown", () -> avatar.getDrawable() != null);

        CropActivity crop = crop(face("face.jpg", 0));
        RecyclerView ages = crop.findViewById(R.id.rv_age);
        AppDriver.until("five ages", () -> ages.getChildCount() == 5);
        ages.getChildAt(4).performClick();
        Bitmap older = BitmapFactory.decodeFile(FileUtils.getPrimaryPath(result(detect(crop))));
        for (Bitmap face : new Bitmap[]{aged, older}) {
            // the eyes and the mouth stay dark under the mask; the skin (225, 175, 140 in the photo) is tinted
            for (int[] p : new int[][]{{104, 102}, {152, 104}, {120, 177}}) {
                assertTrue("dark at " + p[0] + "," + p[1], Color.red(face.getPixel(p[0], p[1])) < 80);
            }
            assertTrue(Color.red(face.getPixel(125, 125)) < 200);
        }
        // The +60 face's centre must be more than 15 red levels darker than the +40 one.
        assertTrue("+60 is older than +40", Color.red(older.getPixel(125, 125)) < Color.red(aged.getPixel(125, 125)) - 15);
    }

    @Test
    public void noFaceShowsTheUploadAFaceErrorAndStopsTheLoading() throws Exception {
        // A plain background with no face at all.
        File plain = AppDriver.image("wall.jpg", Color.rgb(70, 110, 160));
        assertError(detect(plain), R.string.upload_human_face);
    }

    @Test
    public void aTurnedHeadShowsTheUploadAFaceError() throws Exception {
        // A turn of 35 shifts the left eye by 52 px, the right eye by 17 and the mouth by 35, so
        // the features no longer sit symmetrically.
        assertError(detect(face("turned.jpg", 35)), R.string.upload_human_face);
    }

    @Test
    public void offlineShowsTheNetworkError() throws Exception {
        File face = face("face.jpg", 0);
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes detection report the net_error message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertError(detect(face), R.string.net_error);
    }

    @Test
    public void retestReturnsToTheCamera() throws Exception {
        FaceOlderResultActivity result = result(face("face.jpg", 0));
        // Retest finishes the result screen; unwinding must stop at a camera that is still open.
        click(result, R.id.tv_retest);
        Activity camera = unwind(result);
        assertTrue(camera instanceof CameraActivity);
        assertFalse(camera.isFinishing());
    }

    @Test
    public void doneAndBackCloseTheFlowToHome() throws Exception {
        FaceOlderResultActivity result = result(face("face.jpg", 0));
        // Done finishes every screen up to OldDialogActivity, whose parent is home, so unwind
        // stops there with it finishing while home stays open.
        click(result, R.id.tv_accomplish);
        Activity last = unwind(result);
        assertTrue(last instanceof OldDialogActivity && last.isFinishing());
        assertFalse(home.isFinishing());

        result = result(face("face.jpg", 0));
        result.onBackPressed();
        last = unwind(result);
        assertTrue(last instanceof OldDialogActivity && last.isFinishing());
    }

    @Test
    public void shareSharesTheShareImageThroughTheFileProvider() throws Exception {
        FaceOlderResultActivity result = result(face("face.jpg", 0));
        click(result, R.id.title_settings);
        // Share first writes the share image to the files path, at the width of content_view.
        File image = new File(FileUtils.getFilePath(result.getString(R.string.share_image)));
        Bitmap share = BitmapFactory.decodeFile(image.getPath());
        assertEquals(result.findViewById(R.id.content_view).getWidth(), share.getWidth());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(result.getPackageName() + ".fileprovider", uri.getAuthority());
        try (InputStream in = result.getContentResolver().openInputStream(uri)) {
            assertEquals(image.length(), in.readAllBytes().length);
        }
    }

    private void assertError(FaceDetectActivity detect, int message) {
        // Detection runs asynchronously, so the test waits for the error dialog before checking
        // its message.
        AppDriver.until("the error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detect.getString(message), shadowOf(dialog).getMessage().toString());
        // Robolectric ends a looping animation by itself, so a spinner left running shows as one that
        // played on after the error.
        LottieAnimationView loading = detect.findViewById(R.id.lav_older);
        if (loading != null) {
            AppDriver.until("the loading animation", () -> loading.getComposition() != null);
            // A progress of exactly 0 shows the loading animation was stopped when the error
            // appeared.
            assertEquals("the loading ran after the error", 0f, loading.getProgress(), 0f);
        }
        // An error must not start the result screen.
        assertNull(shadowOf(detect).peekNextStartedActivity());
    }

    private CameraActivity camera() throws Exception {
        // Each flow starts from a fresh home, which becomes the stop point for unwind.
        home = AppDriver.launch();
        click(home, R.id.old_enter);
        // Home's entry goes through OldDialogActivity before the camera.
        return next(next(home, OldDialogActivity.class), CameraActivity.class);
    }

    private CropActivity crop(File photo) throws Exception {
        System.setProperty("cameraview.picture", photo.getPath());
        CameraActivity camera = camera();
        click(camera, R.id.iv_take_picture);
        return next(camera, CropActivity.class);
    }

    private FaceDetectActivity detect(File photo) throws Exception {
        return detect(crop(photo));
    }

    private FaceDetectActivity detect(CropActivity crop) throws Exception {
        choose(crop);
        return next(crop, FaceDetectActivity.class);
    }

    private FaceOlderResultActivity result(File photo) throws Exception {
        return result(detect(photo));
    }

    private FaceOlderResultActivity result(FaceDetectActivity detect) {
        // Detection starts the result screen only when it finishes, so the test waits for a
        // started intent before following it.
        AppDriver.until("the result screen", () -> shadowOf(detect).peekNextStartedActivity() != null);
        return next(detect, FaceOlderResultActivity.class);
    }

    /** Waits for the photo under the frame, as the user does, and taps choose. */
    private static Intent choose(CropActivity crop) throws Exception {
        ImageView photo = crop.findViewById(R.id.photo_view);
        AppDriver.until("the photo", () -> photo.getDrawable() != null);
        // A screenshot of the crop screen as it is when choose is tapped.
        AppDriver.screenshot(crop, new File("target/faceold-crop.png"));
        click(crop, R.id.tv_choose_age);
        // Peeks rather than takes, so next() can still consume the same intent.
        return shadowOf(crop).peekNextStartedActivity();
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the intent off the queue, so each started activity is followed at most once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = AppDriver.start(type, intent);
        started.put(activity, intent);
        parents.put(activity, from);
        return activity;
    }

    /** Hands each finished screen's result to the screen that started it; returns the first one left open. */
    private Activity unwind(Activity child) {
        Activity parent = parents.get(child);
        // Stops at the first screen that is still open or whose parent is home. For each finished
        // screen, it delivers that screen's result code and data to its parent against the intent
        // that started it, and idles so the parent reacts.
        while (child.isFinishing() && parent != home) {
            shadowOf(parent).receiveResult(started.get(child), shadowOf(child).getResultCode(),
                    shadowOf(child).getResultIntent());
            AppDriver.idle();
            child = parent;
            parent = parents.get(child);
        }
        return child;
    }

    private static void click(Activity activity, int id) {
        // Unlike a strict tap, this does not assert that a listener handled the click.
        activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    private static void assertColor(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16) and ignores alpha. Each channel
        // may differ by up to 11, to absorb JPEG loss.
        for (int shift = 0; shift <= 16; shift += 8) {
            int e = (expected >> shift) & 0xFF;
            int a = (actual >> shift) & 0xFF;
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(e - a) < 12);
        }
    }

    /** A face-like photo: a skin oval with dark eyes and mouth (turned sideways by turn) and a green mark top left. */
    private static File face(String name, int turn) throws Exception {
        // A 480×640 photo: blue-grey background, skin oval spanning x 150–330 and y 110–390, and
        // eyes of radius 14 at y 220. The mouth bar covers x 210–270 and y 320–336, and a 40 px
        // green square sits at the top left. The turn value shifts the eyes and the mouth by
        // different amounts.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(70, 110, 160));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(225, 175, 140));
        canvas.drawOval(new RectF(150, 110, 330, 390), paint);
        paint.setColor(Color.rgb(50, 35, 30));
        canvas.drawCircle(200 + turn * 3 / 2, 220, 14, paint);
        canvas.drawCircle(280 + turn / 2, 220, 14, paint);
        paint.setColor(Color.rgb(90, 30, 30));
        canvas.drawRect(210 + turn, 320, 270 + turn, 336, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(10, 10, 50, 50, paint);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved as JPEG at quality 95 in the app's files directory, which is why colour checks
            // allow a tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }
}
