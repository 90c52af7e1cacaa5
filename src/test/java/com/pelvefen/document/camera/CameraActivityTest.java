/*
 * Drives the camera scanning flow with Robolectric: from the home screen, a folder or a launcher
 * shortcut, through the crop and filter screens, to saved Doc rows. Most tests first grant
 * permissions, then call photo(), which draws the picture the camera will return and names its
 * file in the cameraview.picture system property, and only then press the shutter. The helpers
 * walk the chain of screens: started() waits until an activity has recorded the intent for the
 * next screen, and AppDriver.start runs that screen, so each step needs the one before it to have
 * started it. Saved pages are read back through the DocDao and checked by sampling their bitmaps.
 * tearDown resets the picture property and the smart crop preference that tests change.
 */
package com.pelvefen.document.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.cameraview.CameraView;
import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.cropper.CropperActivity;
import com.pelvefen.document.db.DocDao;
import com.pelvefen.document.docs.DocChildrenActivity;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.ui.FilterActivity;
import com.pelvefen.document.ui.MainActivity;
import com.pelvefen.document.ui.PermissionRequestingActivity;
import com.pelvefen.document.ui.PreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import me.pqpo.smartcropperlib.view.CropImageView;

/** Scanning with the camera: from the home screen's camera button (or a shortcut) to a saved folder. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @After
    public void tearDown() {
        // photo() and the unreadable-picture test set this property, and clearing it keeps a path
        // set by one test from reaching the next.
        System.clearProperty("cameraview.picture");
        // leavingTheCropScreenAsksToSaveOrDiscard turns smart crop off, and this restores it for
        // the tests that expect corners to be detected.
        AppPreferences.getInstance().putBoolean("open_smart_crop", true);
    }

    @Test
    public void singlePageIsCroppedToThePageFilteredAndSavedInANewFolder() throws Exception {
        // Camera and storage permissions are granted before the camera opens, so no permission
        // screen comes in between.
        grant();
        photo(Color.rgb(250, 240, 190));
        CameraActivity camera = openCamera();
        CropperActivity cropper = cropper(camera);
        // The detected corners should match the page photo() draws, (110,130), (370,120),
        // (380,520) and (100,530), to within 6 pixels on each axis.
        Point[] corners = ((CropImageView) cropper.findViewById(R.id.crop_iv)).getCropPoints();
        assertNear(110, 130, corners[0]);
        assertNear(370, 120, corners[1]);
        assertNear(380, 520, corners[2]);
        assertNear(100, 530, corners[3]);
        // Rotates the page a quarter turn, which is why the saved page below comes out about 400
        // wide and 270 high, not the upright page's roughly 270 by 400.
        cropper.findViewById(R.id.rotate_img).performClick();

        FilterActivity filter = filter(cropper);
        RecyclerView palette = filter.findViewById(R.id.palette_recycler_view);
        // The palette has seven filters; position 5 is gray and position 2 is black and white, as
        // their labels confirm.
        assertEquals(7, palette.getAdapter().getItemCount());
        // Position 5 may lie off screen, and scrolling then idling lays it out so it has a view
        // holder.
        palette.scrollToPosition(5);
        AppDriver.idle();
        View gray = palette.findViewHolderForAdapterPosition(5).itemView;
        assertEquals(filter.getString(R.string.filter_gray), ((TextView) gray.findViewById(R.id.item_palette_text_view)).getText().toString());
        assertNotNull(((ImageView) gray.findViewById(R.id.item_palette_image_view)).getDrawable());
        gray.performClick();
        ok(filter);

        Intent toFolder = started(filter, DocChildrenActivity.class);
        assertTrue(filter.isFinishing());
        List<Doc> saved = docs();
        assertEquals(1, saved.size());
        // The filter screen returns the saved page under "CROP_BACK", and its crop path must match
        // the row in the database.
        assertEquals(saved.get(0).cropPath, shadowOf(filter).getResultIntent().<Doc>getParcelableExtra("CROP_BACK").cropPath);
        Bitmap page = BitmapFactory.decodeFile(saved.get(0).cropPath);
        // Each size may be off by up to 12 pixels, because the corners are only detected within a
        // few pixels.
        assertEquals(400, page.getWidth(), 12);
        assertEquals(270, page.getHeight(), 12);
        // Sample points sit 3 or 4 pixels in from the edges, four corners and the centre, all of
        // which must lie on the page and not on the dark desk.
        int w = page.getWidth() - 4, h = page.getHeight() - 4;
        for (int[] p : new int[][]{{3, 3}, {w, 3}, {w / 2, h / 2}, {3, h}, {w, h}}) {
            int c = page.getPixel(p[0], p[1]);
            // Gray turns the cream page (250, 240, 190) into a light gray: red stays above 170 and
            // red and blue are within 8 of each other.
            assertTrue("light grey at " + p[0] + "," + p[1], Color.red(c) > 170 && Math.abs(Color.red(c) - Color.blue(c)) < 8);
        }

        DocChildrenActivity folder = AppDriver.start(DocChildrenActivity.class, toFolder);
        RecyclerView list = folder.findViewById(R.id.documents_data);
        // In this test and the batch test the adapter holds one more item than the folder has
        // pages: 2 for one page here, 4 for three there.
        AppDriver.until("the page in the folder", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Hands RESULT_OK back up the chain by hand, since Robolectric does not deliver results;
        // both earlier screens are expected to finish on it.
        shadowOf(cropper).receiveResult(filter.getIntent(), Activity.RESULT_OK, null);
        assertTrue(cropper.isFinishing());
        shadowOf(camera).receiveResult(cropper.getIntent(), Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void blackAndWhiteKeepsThePageLightAndItsTextDark() throws Exception {
        grant();
        // Two dark text lines, each 12 pixels high, drawn at y 250 and y 300 between x 160 and x
        // 320 of the photo.
        photo(Color.rgb(250, 240, 190), 250, 300);
        FilterActivity filter = filter(cropper(openCamera()));
        RecyclerView palette = filter.findViewById(R.id.palette_recycler_view);
        View blackWhite = palette.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(filter.getString(R.string.filter_black_white), ((TextView) blackWhite.findViewById(R.id.item_palette_text_view)).getText().toString());
        blackWhite.performClick();
        ok(filter);
        AppDriver.until("the page saved", () -> filter.isFinishing());
        Bitmap page = BitmapFactory.decodeFile(docs().get(0).cropPath);
        // These points are expected to fall on the cropped page's paper, and those below on the
        // text bars, after the crop has mapped the page to the bitmap.
        for (int[] p : new int[][]{{130, 60}, {130, 165}, {130, 300}}) {
            assertTrue("light page at " + p[0] + "," + p[1], Color.red(page.getPixel(p[0], p[1])) > 200);
        }
        for (int[] p : new int[][]{{100, 138}, {120, 192}}) {
            assertTrue("dark text at " + p[0] + "," + p[1], Color.red(page.getPixel(p[0], p[1])) < 80);
        }
    }

    @Test
    public void aPageScannedInAFolderIsAddedToThatFolder() throws Exception {
        grant();
        // A folder "letters" with time 1000 and one page, which the new scan should join.
        AppDriver.folder("letters", 1000L, 1);
        Activity home = AppDriver.launch();
        RecyclerView folders = home.findViewById(R.id.documents_data);
        AppDriver.until("the folder", () -> folders.getChildCount() > 0);
        folders.getChildAt(0).findViewById(R.id.item_documents_image).performClick();
        DocChildrenActivity folder = AppDriver.start(DocChildrenActivity.class, started(home, DocChildrenActivity.class));
        folder.findViewById(R.id.doc_children_camera).performClick();
        CameraActivity camera = AppDriver.start(CameraActivity.class, started(folder, CameraActivity.class));

        FilterActivity filter = filter(cropper(camera));
        ok(filter);
        AppDriver.until("the page saved", () -> filter.isFinishing());
        // Scanning from inside a folder saves and closes without opening a folder screen, unlike a
        // scan started from home.
        assertEquals(null, shadowOf(filter).getNextStartedActivity());
        List<Doc> pages = docs();
        // The seeded page plus the new one; the test expects the new page second in loadAll's
        // result.
        assertEquals(2, pages.size());
        assertEquals("letters", pages.get(1).folderName);
        // The new page takes the folder's time 1000, the value that ties pages to the folder.
        assertEquals(1000L, pages.get(1).createTime);
        assertTrue(new File(pages.get(1).cropPath).exists());
    }

    @Test
    public void backFromTheFilterScreenGivesThePhotoAndItsCornersAgain() throws Exception {
        grant();
        photo(Color.WHITE);
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.take_picture).performClick();
        ActivityController<CropperActivity> controller = Robolectric.buildActivity(CropperActivity.class,
                started(camera, CropperActivity.class)).setup();
        CropperActivity cropper = controller.get();
        CropImageView crop = cropper.findViewById(R.id.crop_iv);
        AppDriver.until("the corners", () -> crop.getCropPoints() != null);
        // Each point is copied, so a later change to the points the view holds cannot change the
        // values expected after the return.
        Point[] detected = new Point[4];
        for (int i = 0; i < 4; i++) {
            detected[i] = new Point(crop.getCropPoints()[i]);
        }
        FilterActivity filter = filter(cropper);
        // The cropper is paused and stopped, as when the filter screen covers it, so the resume
        // below must restore it from state it already has.
        controller.pause().stop();
        filter.findViewById(R.id.iv_back).performClick();
        assertTrue(filter.isFinishing());
        controller.restart().start().resume();
        AppDriver.idle();
        // 480 is the width of the picture from photo(); the cropper must still show the whole
        // photo, not the cropped page.
        assertEquals(480, ((BitmapDrawable) crop.getDrawable()).getBitmap().getWidth());
        // Point.equals compares coordinates, so returning must neither detect the corners again
        // nor reset them.
        assertArrayEquals(detected, crop.getCropPoints());
    }

    @Test
    public void batchPagesAreCountedAndSavedIntoOneFolderInCaptureOrder() throws Exception {
        grant();
        CameraActivity camera = openCamera();
        // Batch mode: each press adds a page to the counter and no crop screen opens.
        camera.findViewById(R.id.batch_view).performClick();
        shoot(camera, Color.RED, Color.GREEN, Color.BLUE);
        TextView counter = camera.findViewById(R.id.pic_number_view);
        assertEquals("3", counter.getText().toString());
        assertEquals(View.VISIBLE, counter.getVisibility());
        ImageView thumbnail = camera.findViewById(R.id.taken_pic);
        assertEquals(View.VISIBLE, thumbnail.getVisibility());
        AppDriver.until("the last thumbnail", () -> thumbnail.getDrawable() != null);

        camera.findViewById(R.id.camera_save_doc).performClick();
        Intent toFolder = started(camera, DocChildrenActivity.class);
        assertTrue(camera.isFinishing());
        // Ascending position is the order of capture, so index i should be the page shot in colour
        // i.
        List<Doc> saved = LeApplication.getInstance().getDaoSession().getDocDao().queryBuilder()
                .orderAsc(DocDao.Properties.positionProperty).list();
        assertEquals(3, saved.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(saved.get(0).createTime, saved.get(i).createTime);
            assertEquals(saved.get(0).folderName, saved.get(i).folderName);
            // (240, 320) is the centre of the 480x640 picture and lies inside the drawn page, so
            // it carries the page colour.
            int c = BitmapFactory.decodeFile(saved.get(i).originPath).getPixel(240, 320);
            int[] channels = {Color.red(c), Color.green(c), Color.blue(c)};
            // Page i must be strong in channel i and weak in the next channel; for i = 0, red, red
            // must exceed 200 and green stay below 60.
            assertTrue("page " + i, channels[i] > 200 && channels[(i + 1) % 3] < 60);
        }
        DocChildrenActivity folder = AppDriver.start(DocChildrenActivity.class, toFolder);
        RecyclerView list = folder.findViewById(R.id.documents_data);
        AppDriver.until("three pages in the folder", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
    }

    @Test
    public void backWithUnsavedPagesAsksWhetherToSave() throws Exception {
        grant();
        Activity home = AppDriver.launch();
        CameraActivity camera = openCamera(home);
        camera.findViewById(R.id.batch_view).performClick();
        shoot(camera, Color.RED);
        // The file path is read from the camera's docs list before closing, so the test can check
        // afterwards that the discard removed it.
        String photo = camera.docs.get(0).originPath;
        camera.findViewById(R.id.close_iv).performClick();
        assertFalse(camera.isFinishing());
        // Choosing the negative button discards the batch: the camera finishes, the photo file is
        // deleted, and no row is saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.le_dialog_negative).performClick();
        assertTrue(camera.isFinishing());
        assertFalse(new File(photo).exists());
        assertEquals(0, docs().size());

        camera = openCamera(home);
        camera.findViewById(R.id.batch_view).performClick();
        shoot(camera, Color.GREEN);
        // Sent straight to onKeyDown, the back key should bring up the same save question as the
        // close button.
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Choosing the positive button saves the unsaved page as a row and keeps its photo file.
        ShadowDialog.getLatestDialog().findViewById(R.id.le_dialog_positive).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(1, docs().size());
        assertTrue(new File(docs().get(0).originPath).exists());
    }

    @Test
    public void theThumbnailOpensTheBatchInThePreview() throws Exception {
        grant();
        CameraActivity camera = openCamera();
        camera.findViewById(R.id.batch_view).performClick();
        shoot(camera, Color.RED, Color.GREEN);
        camera.findViewById(R.id.taken_pic).performClick();

        PreviewActivity preview = AppDriver.start(PreviewActivity.class, started(camera, PreviewActivity.class));
        // The preview opens on the first of the two captured pages, and its pager and thumbnail
        // list both hold both pages.
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.which_page)).getText().toString());
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.pre_viewpager)).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) preview.findViewById(R.id.pre_listview)).getAdapter().getItemCount());
    }

    @Test
    public void flashTogglesItsIconAndTheCameraFlash() throws Exception {
        grant();
        CameraActivity camera = openCamera();
        ImageView light = camera.findViewById(R.id.light_setting);
        CameraView cameraView = camera.findViewById(R.id.camera);
        light.performClick();
        // Comparing constant states tells which drawable resource the icon now shows.
        assertSame(camera.getDrawable(R.drawable.abc_ic_light).getConstantState(), light.getDrawable().getConstantState());
        assertEquals(CameraView.FLASH_ON, cameraView.getFlash());
        light.performClick();
        assertSame(camera.getDrawable(R.drawable.abc_ic_light_close).getConstantState(), light.getDrawable().getConstantState());
        assertEquals(CameraView.FLASH_OFF, cameraView.getFlash());
    }

    @Test
    public void leavingTheCropScreenAsksToSaveOrDiscard() throws Exception {
        grant();
        CameraActivity camera = openCamera();
        CropperActivity cropper = cropper(camera);
        // No photo() call comes before this shot, and the crop is expected to span the whole
        // 480x640 picture.
        assertFullPhoto(cropper);
        String photo = cropper.getIntent().<Doc>getParcelableExtra("doc").originPath;
        // Both the down and up events of the back key are sent, and the idle lets the dialog
        // appear before it is checked.
        cropper.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        cropper.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(cropper.isFinishing());
        dialog.findViewById(R.id.le_dialog_negative).performClick();
        assertTrue(cropper.isFinishing());
        assertFalse(new File(photo).exists());
        // RESULT_CANCELED leaves the camera open, unlike the RESULT_OK the first test hands back.
        shadowOf(camera).receiveResult(cropper.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(camera.isFinishing());

        // With smart crop off, even a picture with a clear page gets full-picture corners instead
        // of detected ones.
        AppPreferences.getInstance().putBoolean("open_smart_crop", false);
        photo(Color.WHITE);
        cropper = cropper(camera);
        assertFullPhoto(cropper);
        cropper.findViewById(R.id.iv_back).performClick();
        // Saving from the crop screen keeps the uncropped picture, so the saved page is the full
        // 480 pixels wide.
        ShadowDialog.getLatestDialog().findViewById(R.id.le_dialog_positive).performClick();
        started(cropper, DocChildrenActivity.class);
        AppDriver.until("the cropper finishing", cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        assertEquals(1, docs().size());
        assertEquals(480, BitmapFactory.decodeFile(docs().get(0).cropPath).getWidth());
    }

    @Test
    public void anUnreadablePictureIsReportedAndTheCameraStaysOpen() throws Exception {
        grant();
        CameraActivity camera = openCamera();
        // Points the next picture at a file that does not exist, so decoding the capture fails.
        System.setProperty("cameraview.picture", "/nonexistent/photo.jpg");
        camera.findViewById(R.id.take_picture).performClick();
        AppDriver.idle();
        assertEquals(camera.getString(R.string.photo_failure), ShadowToast.getTextOfLatestToast());
        // After the failure the camera stays open, starts no screen and does not finish.
        assertTrue(((CameraView) camera.findViewById(R.id.camera)).isCameraOpened());
        assertEquals(null, shadowOf(camera).getNextStartedActivity());
        assertFalse(camera.isFinishing());
    }

    @Test
    public void theCameraAsksForItsPermissionAndClosesWhenDenied() throws Exception {
        Activity home = AppDriver.launch();
        CameraActivity camera = openCamera(home);
        CameraView cameraView = camera.findViewById(R.id.camera);
        // No permissions have been granted yet, so opening the camera starts the permission screen
        // and the camera stays closed.
        PermissionRequestingActivity asking = askPermissions(camera);
        assertFalse(cameraView.isCameraOpened());
        // The permission is granted in the shadow first, so the result below finds it held when
        // the camera opens.
        grant();
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
        assertTrue(cameraView.isCameraOpened());
        assertFalse(camera.isFinishing());

        // With the permission denied, the second camera asks again, and a denied result closes the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        camera = openCamera(home);
        asking = askPermissions(camera);
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(camera.isFinishing());
    }

    @Test
    public void shortcutsOpenTheSingleOcrAndTranslateTabs() throws Exception {
        grant();
        // Each pair matches a "function_id" value with the tab the test expects the camera to
        // select for it.
        int[][] modes = {{65537, R.id.single_view}, {65538, R.id.ocr_view}, {65539, R.id.translate_view}};
        for (int[] mode : modes) {
            Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("function_id", mode[0]);
            Activity home = AppDriver.start(MainActivity.class, shortcut);
            CameraActivity camera = AppDriver.start(CameraActivity.class, started(home, CameraActivity.class));
            for (int tab : new int[]{R.id.single_view, R.id.batch_view, R.id.ocr_view, R.id.translate_view}) {
                // Only the selected tab is disabled; every other tab stays enabled.
                assertEquals(mode[0] + " tab", tab != mode[1], camera.findViewById(tab).isEnabled());
            }
            // The OCR layout and the translate layout are each visible only in their own mode.
            assertEquals(mode[1] == R.id.ocr_view, camera.findViewById(R.id.rl_ocr_layout).getVisibility() == View.VISIBLE);
            assertEquals(mode[1] == R.id.translate_view, camera.findViewById(R.id.rl_translate_mode).getVisibility() == View.VISIBLE);
        }
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static List<Doc> docs() {
        // loadAll gives no explicit order; tests that depend on order use a query builder instead.
        return LeApplication.getInstance().getDaoSession().getDocDao().loadAll();
    }

    private static CameraActivity openCamera() throws Exception {
        return openCamera(AppDriver.launch());
    }

    /** The home screen's camera button. */
    private static CameraActivity openCamera(Activity home) {
        home.findViewById(R.id.main_camera).performClick();
        // started() waits for the camera intent, and AppDriver.start then runs the camera from it.
        return AppDriver.start(CameraActivity.class, started(home, CameraActivity.class));
    }

    /** The shutter, then the crop screen once the corners are set. */
    private static CropperActivity cropper(CameraActivity camera) {
        camera.findViewById(R.id.take_picture).performClick();
        CropperActivity cropper = AppDriver.start(CropperActivity.class, started(camera, CropperActivity.class));
        CropImageView crop = cropper.findViewById(R.id.crop_iv);
        // The crop points stay null until corner detection has finished for the shot.
        AppDriver.until("the corners", () -> crop.getCropPoints() != null);
        return cropper;
    }

    /**
     * The crop screen's Next, then the filter screen once its palette is there. The main thread
     * stays busy while the crop animation makes its frames, so they all wait to be shown.
     */
    private static FilterActivity filter(CropperActivity cropper) throws InterruptedException {
        ((ViewGroup) cropper.findViewById(R.id.menu)).getChildAt(0).performClick();
        Thread.sleep(2000);
        FilterActivity filter = AppDriver.start(FilterActivity.class, started(cropper, FilterActivity.class));
        RecyclerView palette = filter.findViewById(R.id.palette_recycler_view);
        // The palette's adapter is set only after the screen has loaded, so tests wait for it
        // before reading items.
        AppDriver.until("the palette", () -> palette.getAdapter() != null);
        return filter;
    }

    /** The filter screen's ok button in the title bar. */
    private static void ok(FilterActivity filter) {
        ((ViewGroup) filter.findViewById(R.id.menu)).getChildAt(0).performClick();
    }

    private static void assertFullPhoto(CropperActivity cropper) {
        Point[] corners = ((CropImageView) cropper.findViewById(R.id.crop_iv)).getCropPoints();
        // Only the top-left and bottom-right corners are checked, (0, 0) and (480, 640).
        assertNear(0, 0, corners[0]);
        assertNear(480, 640, corners[2]);
    }

    /** One shutter press per page colour, each waited for until the counter shows it. */
    private static void shoot(CameraActivity camera, int... pageColours) throws Exception {
        TextView counter = camera.findViewById(R.id.pic_number_view);
        for (int i = 0; i < pageColours.length; i++) {
            // photo() comes before each press, because the shutter takes whatever picture the
            // property names at that moment.
            photo(pageColours[i]);
            camera.findViewById(R.id.take_picture).performClick();
            // A fresh final string per pass lets the lambda capture the count; waiting for it
            // keeps each shot separate from the next.
            String count = String.valueOf(i + 1);
            AppDriver.until("capture " + count, () -> count.equals(counter.getText().toString()));
        }
    }

    /** The permission screen the camera asked for, started as the system would resolve its intent. */
    private static PermissionRequestingActivity askPermissions(CameraActivity camera) {
        // Takes the intent off the queue, so any later started() call sees only what comes after
        // it.
        Intent ask = shadowOf(camera).getNextStartedActivity();
        assertNotNull(ask);
        // The intent is resolved through the package manager, as the system would, so the check
        // holds even if the intent names no component.
        assertEquals(PermissionRequestingActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(ask, 0).activityInfo.name);
        PermissionRequestingActivity asking = AppDriver.start(PermissionRequestingActivity.class, ask);
        // Request code 1 is the code the test passes back into onRequestPermissionsResult.
        assertEquals(1, shadowOf(asking).getLastRequestedPermission().requestCode);
        return asking;
    }

    /** Waits until the activity has started the given screen and returns its intent. */
    private static Intent started(Activity from, Class<?> cls) {
        AppDriver.until(cls.getSimpleName() + " started", () -> {
            // peek leaves the intent queued while waiting; the call after the wait removes it.
            // Only the next intent is compared, so the wait succeeds only if the given screen is
            // the next one started.
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    private static void assertNear(int x, int y, Point p) {
        // Allows 6 pixels of detection error on each axis.
        assertTrue("corner " + p + " near " + x + "," + y, Math.abs(p.x - x) <= 6 && Math.abs(p.y - y) <= 6);
    }

    /**
     * The camera's next picture: a page of the given colour, slightly turned, on a dark desk (480x640 JPEG),
     * with a dark line of text at each given height.
     */
    private static void photo(int pageColour, int... textLines) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        // A dark desk (50, 50, 60), so the page's edges stand out for corner detection.
        bitmap.eraseColor(Color.rgb(50, 50, 60));
        Path page = new Path();
        // The page's corners are the same four points that the first test's corner checks expect.
        page.moveTo(110, 130);
        page.lineTo(370, 120);
        page.lineTo(380, 520);
        page.lineTo(100, 530);
        page.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(pageColour);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawPath(page, paint);
        // Text bars (30, 30, 30), 160 pixels wide and 12 high, placed at each height given.
        paint.setColor(Color.rgb(30, 30, 30));
        for (int y : textLines) {
            canvas.drawRect(160, y, 320, y + 12, paint);
        }
        // A new temp file for each call, so shots in a batch never overwrite each other's
        // pictures.
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The camera reads this property as its next picture, and tearDown clears it again.
        System.setProperty("cameraview.picture", file.getPath());
    }
}
