/*
 * Takes each test through home, a seeded folder and one of its page tiles into the preview. The
 * folder screen and the intent that opened the preview are kept in fields, so results can be fed
 * back and the preview started again. The tests cover the pager, thumbnail strip and page
 * indicator staying in step, renaming, deleting pages, and edits returned from the editor,
 * including turning and filtering. They also cover saving and quitting with and without changes,
 * camera batches from a folder and from home, and stopping the translation loading line with the
 * screen. All seeded pages share one creation time, and pages() reads them back from the database
 * by that time.
 */
package com.pelvefen.document.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.camera.CameraActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.db.DocDao;
import com.pelvefen.document.docs.DocChildrenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The preview of a folder's pages, opened from home → folder → page tile (mode 1). */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * Creation time of the seeded folder; pages() filters on it, and open() seeds with it.
     */
    private static final long TIME = 5000L;
    /**
     * Set by open(), which every test must call before it uses the folder screen or the intent to
     * the preview.
     */
    private DocChildrenActivity folder;
    /**
     * Kept so a test can start the preview again, and so a result can be returned to the folder
     * screen against the same intent.
     */
    private Intent toPreview;

    @Test
    public void browseKeepsPagerThumbnailsAndIndicatorInStep() throws Exception {
        // Three pages opened from the middle tile, so the pager starts at index 1 and the
        // indicator reads 2/3.
        PreviewActivity preview = open(3, 1);
        ViewPager pager = preview.findViewById(R.id.pre_viewpager);
        RecyclerView strip = preview.findViewById(R.id.pre_listview);
        assertStep(preview, 1, "2/3");

        // Tapping a thumbnail moves the pager; moving the pager then moves the border.
        thumb(strip, 2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertStep(preview, 2, "3/3");

        pager.setCurrentItem(0);
        assertStep(preview, 0, "1/3");

        // A thumbnail tap followed by a pager change must leave all three at the pager's page.
        thumb(strip, 0).performClick();
        pager.setCurrentItem(1);
        assertStep(preview, 1, "2/3");
    }

    @Test
    public void renameChecksTheNameAndTheFolderShowsIt() throws Exception {
        PreviewActivity preview = open(2, 0);
        TextView title = preview.findViewById(R.id.tv_title);
        title.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.le_dialog_edit);

        // An empty name and a name containing a slash are each rejected with their own toast while
        // the dialog stays open; the string ids are looked up by name.
        for (String[] bad : new String[][]{{"", "doc_name_empty"}, {"a/b", "not_available_filename"}}) {
            edit.setText(bad[0]);
            dialog.findViewById(R.id.le_dialog_positive).performClick();
            assertTrue(dialog.isShowing());
            int id = preview.getResources().getIdentifier(bad[1], "string", preview.getPackageName());
            assertEquals(preview.getString(id), ShadowToast.getTextOfLatestToast());
        }

        edit.setText("Trips");
        dialog.findViewById(R.id.le_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Trips", title.getText().toString());
        // The new name is written to every page row of the folder.
        for (Doc doc : pages()) {
            assertEquals("Trips", doc.folderName);
        }
        // A rename alone does not bring up the save prompt: back finishes the preview at once.
        back(preview);
        assertTrue(preview.isFinishing());
        // Once the folder screen gets the preview's result, it shows the new name.
        returnToFolder(preview);
        assertTrue(AppDriver.texts(folder.getWindow().getDecorView()).contains("Trips"));
    }

    @Test
    public void deletingTheLastPageClosesAndTheFolderIsGone() throws Exception {
        PreviewActivity preview = open(2, 1);
        delete(preview);
        // Deleting page 2 of 2 leaves one page, shown as 1/1.
        assertStep(preview, 0, "1/1");
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.pre_viewpager)).getAdapter().getCount());

        // Deleting the last page finishes the preview with pre_delete_doc set and removes every
        // row. Given that result, the folder screen finishes too, and home shows its empty view.
        delete(preview);
        assertTrue(preview.isFinishing());
        assertTrue(shadowOf(preview).getResultIntent().getBooleanExtra("pre_delete_doc", false));
        assertEquals(0, pages().size());
        returnToFolder(preview);
        assertTrue(folder.isFinishing());
        Activity home = AppDriver.launch();
        View empty = home.findViewById(R.id.empty_bg_layout);
        AppDriver.until("no folder left", () -> empty.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEditedPageShowsTheEditAndCountsAsModified() throws Exception {
        PreviewActivity preview = open(1, 0);
        preview.findViewById(R.id.edit_pre).performClick();
        Intent toEdit = shadowOf(preview).getNextStartedActivity();
        EditActivity editor = AppDriver.start(EditActivity.class, toEdit);
        editor.findViewById(R.id.edit_crop).performClick();
        // Crop points exist once the page has loaded into the crop view.
        AppDriver.until("the page to crop", () -> ((me.pqpo.smartcropperlib.view.CropImageView)
                editor.findViewById(R.id.crop_iv)).getCropPoints() != null);
        // Turning the page and then confirming with the first title-bar button finishes the editor
        // with its output file's path in temp_path.
        editor.findViewById(R.id.rotate_img).performClick();
        ((ViewGroup) editor.findViewById(R.id.menu)).getChildAt(0).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(new File(shadowOf(editor).getResultIntent().getStringExtra("temp_path")).exists());

        // Hands the editor's result to the preview, as the framework would when the editor closes.
        shadowOf(preview).receiveResult(toEdit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        ViewGroup pager = preview.findViewById(R.id.pre_viewpager);
        // The seeded page is taller than wide, so a drawable wider than tall shows the turned page
        // has arrived.
        AppDriver.until("the turned page", () -> landscape(pager.getChildAt(0)));
        back(preview);
        // An edit counts as a change, so back shows the save dialog instead of finishing.
        assertFalse(preview.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFilterPickedAfterTurningThePageWorksOnTheTurnedPage() throws Exception {
        PreviewActivity preview = open(1, 0);
        preview.findViewById(R.id.edit_pre).performClick();
        EditActivity editor = AppDriver.start(EditActivity.class, shadowOf(preview).getNextStartedActivity());
        editor.findViewById(R.id.edit_crop).performClick();
        AppDriver.until("the page to crop", () -> ((me.pqpo.smartcropperlib.view.CropImageView)
                editor.findViewById(R.id.crop_iv)).getCropPoints() != null);
        editor.findViewById(R.id.rotate_img).performClick();
        editor.findViewById(R.id.edit_filter).performClick();
        RecyclerView palette = editor.findViewById(R.id.palette_recycler_view);
        // The palette is expected to hold seven filters; position 5 is scrolled into view so that
        // its holder exists before the click.
        AppDriver.until("the palette", () -> palette.getAdapter() != null && palette.getAdapter().getItemCount() == 7);
        palette.scrollToPosition(5);
        AppDriver.idle();
        palette.findViewHolderForAdapterPosition(5).itemView.performClick();
        ((ViewGroup) editor.findViewById(R.id.menu)).getChildAt(0).performClick();

        android.graphics.Bitmap page = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("temp_path"));
        // Wider than tall, so the filter worked on the turned page and not on the original.
        assertTrue(page.getWidth() > page.getHeight());
        int c = page.getPixel(page.getWidth() / 2, page.getHeight() / 2);
        // Red and blue within 8 of each other at the centre is taken as a grey page.
        assertTrue("grey page " + Integer.toHexString(c), Math.abs(Color.red(c) - Color.blue(c)) < 8);
    }

    @Test
    public void aPhotoTakenSidewaysIsFilteredUpright() throws Exception {
        PreviewActivity preview = open(1, 0);
        // Marks the seeded original as rotated 90 degrees in its EXIF data, without changing its
        // pixels.
        ExifInterface exif = new ExifInterface(pages().get(0).originPath);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        preview.findViewById(R.id.edit_pre).performClick();
        EditActivity editor = AppDriver.start(EditActivity.class, shadowOf(preview).getNextStartedActivity());
        editor.findViewById(R.id.edit_filter).performClick();
        RecyclerView palette = editor.findViewById(R.id.palette_recycler_view);
        AppDriver.until("the palette", () -> palette.getAdapter() != null);
        ((ViewGroup) editor.findViewById(R.id.menu)).getChildAt(0).performClick();
        android.graphics.Bitmap page = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("temp_path"));
        // Filtering must apply the EXIF turn, so the portrait original comes out 160 wide by 120
        // high.
        assertEquals(160, page.getWidth());
        assertEquals(120, page.getHeight());
    }

    @Test
    public void saveAppliesDeletionsAndEditsToTheFolder() throws Exception {
        PreviewActivity preview = open(3, 0);
        List<Doc> before = pages();
        // Deletes the first page; the pager then shows the old second page, which receives the
        // edit.
        delete(preview);
        preview.findViewById(R.id.edit_pre).performClick();
        Intent toEdit = shadowOf(preview).getNextStartedActivity();
        File edited = AppDriver.image("edited.jpg", Color.RED);
        // The red image is returned as if it were the editor's temp_path output.
        shadowOf(preview).receiveResult(toEdit, Activity.RESULT_OK, new Intent().putExtra("temp_path", edited.getPath()));

        ((ViewGroup) preview.findViewById(R.id.menu)).getChildAt(0).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        List<Doc> after = pages();
        // Two pages remain. The edited one keeps its id, takes the returned file as its crop path
        // and has no tempPath left; the other keeps its original and has no crop.
        assertEquals(2, after.size());
        assertEquals(before.get(1).id, after.get(0).id);
        assertEquals(edited.getPath(), after.get(0).cropPath);
        assertTrue(after.get(0).tempPath == null || after.get(0).tempPath.isEmpty());
        assertEquals(before.get(2).originPath, after.get(1).originPath);
        assertNull(after.get(1).cropPath);
    }

    @Test
    public void saveOfACameraBatchInsertsItIntoTheFolderAndDropsDeletedShots() throws Exception {
        open(1, 0);
        // A batch of three shots taken from the folder's camera button; one shot is deleted before
        // saving.
        PreviewActivity preview = batch(folder, R.id.doc_children_camera);
        delete(preview);
        assertStep(preview, 0, "1/2");

        ((ViewGroup) preview.findViewById(R.id.menu)).getChildAt(0).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        List<Doc> saved = pages();
        // One existing page plus the two kept shots.
        assertEquals(3, saved.size());
        // Once the deleted shot's file is removed, the directory of the first listed page's
        // original is expected to hold two files; the removal may come after the save, so the test
        // waits for it.
        File shots = new File(saved.get(0).originPath).getParentFile();
        AppDriver.until("the deleted shot's file gone", () -> shots.listFiles().length == 2);
    }

    @Test
    public void saveOfACameraBatchFromHomeMakesAFolderAndOpensIt() throws Exception {
        PreviewActivity preview = batch(AppDriver.launch(), R.id.main_camera);
        ((ViewGroup) preview.findViewById(R.id.menu)).getChildAt(0).performClick();
        // From home, saving starts the folder screen with the first page as the doc extra. All
        // three saved rows share its creation time, which is what groups them into one folder.
        Intent toFolder = shadowOf(preview).getNextStartedActivity();
        assertEquals(DocChildrenActivity.class.getName(), toFolder.getComponent().getClassName());
        Doc first = toFolder.getParcelableExtra("doc");
        List<Doc> saved = LeApplication.getInstance().getDaoSession().getDocDao().loadAll();
        assertEquals(3, saved.size());
        for (Doc doc : saved) {
            assertEquals(first.createTime, doc.createTime);
        }
        assertTrue(preview.isFinishing());
    }

    /** The camera from the given screen's button: three batch shots, then the batch thumbnail. */
    private static PreviewActivity batch(Activity from, int cameraButton) {
        // Camera and storage permissions are granted up front, so the camera does not stop to ask
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        from.findViewById(cameraButton).performClick();
        Activity camera = AppDriver.start(CameraActivity.class, shadowOf(from).getNextStartedActivity());
        // batch_view switches the camera to batch mode. Each shot raises pic_number_view by one,
        // and the test waits for that before the next shot.
        camera.findViewById(R.id.batch_view).performClick();
        for (int shot = 1; shot <= 3; shot++) {
            camera.findViewById(R.id.take_picture).performClick();
            String count = String.valueOf(shot);
            AppDriver.until("shot " + shot, () -> count.equals(((TextView) camera.findViewById(R.id.pic_number_view)).getText().toString()));
        }
        // The taken_pic thumbnail opens the preview over the batch, starting at 1/3.
        camera.findViewById(R.id.taken_pic).performClick();
        PreviewActivity preview = AppDriver.start(PreviewActivity.class, shadowOf(camera).getNextStartedActivity());
        assertStep(preview, 0, "1/3");
        return preview;
    }

    @Test
    public void quitAsksWhenModifiedAndDiscardKeepsTheFolder() throws Exception {
        PreviewActivity preview = open(3, 0);
        // A deletion marks the preview as changed, so back shows the dialog. Its negative button
        // finishes without saving, and all three pages remain.
        delete(preview);
        back(preview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.le_dialog_negative).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(3, pages().size());
    }

    @Test
    public void quitWithoutChangesClosesAndSaveFromTheDialogSaves() throws Exception {
        PreviewActivity preview = open(3, 0);
        // With no changes, the back icon finishes the preview without a dialog.
        preview.findViewById(R.id.iv_back).performClick();
        assertTrue(preview.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        // Starts the preview again from the same intent; this time the dialog's positive button
        // saves the deletion, leaving two pages.
        preview = AppDriver.start(PreviewActivity.class, toPreview);
        delete(preview);
        preview.findViewById(R.id.iv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.le_dialog_positive).performClick();
        assertTrue(preview.isFinishing());
        assertEquals(2, pages().size());
    }

    @Test
    public void theTranslationLoadingStopsWithTheScreen() throws Exception {
        // Points OCR requests at a local address where this class starts no server, so the
        // translation gets no reply.
        System.setProperty("ocr.server", "http://localhost:9");
        open(1, 0);
        // A second preview, built through a controller so the test can drive its lifecycle to
        // destroy.
        ActivityController<PreviewActivity> screen = Robolectric.buildActivity(PreviewActivity.class, toPreview).setup();
        PreviewActivity preview = screen.get();
        preview.findViewById(R.id.translate_preview).performClick();
        // Picks the first row of each language list.
        for (int[] pick : new int[][]{{R.id.from, R.id.from_language_list}, {R.id.to, R.id.to_language_list}}) {
            preview.findViewById(pick[0]).performClick();
            ((AdapterView<?>) preview.findViewById(pick[1])).performItemClick(null, 0, 0);
        }
        preview.findViewById(R.id.translate_image).performClick();
        View line = preview.findViewById(R.id.translate_loading);
        // Destroys the screen while the loading line is running, then records the line's position.
        screen.pause().stop().destroy();
        float at = line.getTranslationY();
        ShadowChoreographer.setPaused(true); // frames come only as the clock moves on
        // Moves the main looper 500 ms on; a loading animation still running would have changed
        // translationY.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(at, line.getTranslationY(), 0);
        System.clearProperty("ocr.server");
    }

    /** Home with one folder of the given pages → the folder → the page tile at index. */
    private PreviewActivity open(int count, int index) throws Exception {
        // Seeds the folder, waits for its tile, and follows the started intents into the folder
        // screen and then the preview, storing both for later steps.
        AppDriver.folder("receipts", TIME, count);
        Activity home = AppDriver.launch();
        RecyclerView folders = home.findViewById(R.id.documents_data);
        AppDriver.until("the folder", () -> folders.findViewHolderForAdapterPosition(0) != null);
        tile(folders, 0).performClick();
        folder = AppDriver.start(DocChildrenActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView tiles = folder.findViewById(R.id.documents_data);
        // Waiting for position count - 1 makes sure every page tile is bound before one is tapped.
        AppDriver.until("the pages", () -> tiles.findViewHolderForAdapterPosition(count - 1) != null);
        tile(tiles, index).performClick();
        toPreview = shadowOf(folder).getNextStartedActivity();
        return AppDriver.start(PreviewActivity.class, toPreview);
    }

    private static View tile(RecyclerView list, int position) {
        // Home tiles and page tiles are both tapped on their image view.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_documents_image);
    }

    private static View thumb(RecyclerView strip, int position) {
        // Waits until the holder at that position is bound before returning its row.
        AppDriver.until("thumbnail " + position, () -> strip.findViewHolderForAdapterPosition(position) != null);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The pager, the indicator and the bordered thumbnail agree on the page. */
    private static void assertStep(PreviewActivity preview, int page, String indicator) {
        RecyclerView strip = preview.findViewById(R.id.pre_listview);
        // Waits out the strip's pending layout, so the borders match the current page.
        AppDriver.until("layout", () -> !strip.isLayoutRequested());
        assertEquals(page, ((ViewPager) preview.findViewById(R.id.pre_viewpager)).getCurrentItem());
        assertEquals(indicator, ((TextView) preview.findViewById(R.id.which_page)).getText().toString());
        for (int i = 0; i < strip.getAdapter().getItemCount(); i++) {
            // Only the current page's thumbnail has a background, which serves as its border.
            assertEquals("border of thumbnail " + i, i == page, thumb(strip, i).getBackground() != null);
        }
    }

    private static boolean landscape(View view) {
        android.graphics.drawable.Drawable shown = ((ImageView) view).getDrawable();
        // A missing drawable counts as not landscape, so the wait goes on until the image has
        // loaded.
        return shown != null && shown.getIntrinsicWidth() > shown.getIntrinsicHeight();
    }

    private static void delete(PreviewActivity preview) {
        preview.findViewById(R.id.delete_preview).performClick();
        // Confirms the delete dialog, then idles so the pager and strip catch up.
        ShadowDialog.getLatestDialog().findViewById(R.id.le_dialog_positive).performClick();
        AppDriver.idle();
    }

    private static void back(Activity activity) {
        // Only a key-down is sent through dispatchKeyEvent; the tests expect the preview to act on
        // it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
    }

    /** Gives the folder screen the preview's result, as the framework does when the preview closes. */
    private void returnToFolder(PreviewActivity preview) {
        // The folder screen then reacts to the preview's result code and extras, such as
        // pre_delete_doc.
        shadowOf(folder).receiveResult(toPreview, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        AppDriver.idle();
    }

    private static List<Doc> pages() {
        // Every row of the seeded folder, ordered by position descending.
        return LeApplication.getInstance().getDaoSession().getDocDao().queryBuilder()
                .where(DocDao.Properties.createTimeProperty.eq(TIME)).orderDesc(DocDao.Properties.positionProperty).list();
    }
}
