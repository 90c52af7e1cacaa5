/*
 * Robolectric tests of the folder screen, DocChildrenActivity, reached as a user reaches it: by
 * tapping the newest folder tile on home. The tests cover page order, drag reordering that
 * persists, renaming through the title, select-and-delete, back handling, the buttons that start
 * other screens, and sharing. Helpers tap real views and then idle the looper through AppDriver.
 * State is read from two sides: pages() gives the fragment's in-memory list, and stored() gives
 * the database rows of the folder with createTime 2000. That lets each test check that the screen
 * and the storage agree.
 */
package com.pelvefen.document.docs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.camera.CameraActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.db.DocDao;
import com.pelvefen.document.pdf.CompressedImageCache;
import com.pelvefen.document.preview.PreviewOptions;
import com.pelvefen.document.ui.AlbumSelectActivity;
import com.pelvefen.document.ui.PreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The folder screen, opened from home's tile: pages, drag, rename, select and delete, the buttons that leave it. */
@RunWith(RobolectricTestRunner.class)
public class DocChildrenActivityTest {

    @Test
    public void aFolderTileOpensItsPagesInPositionOrderUnderTheFolderName() throws Exception {
        // Three pages of folder "letters" at positions 1, 3 and 2 (images a, b, c), all with
        // createTime 2000. The receipts folder at createTime 1000 is older, so letters takes tile
        // 0 on home.
        page("letters", 1, "a");
        page("letters", 3, "b");
        page("letters", 2, "c");
        AppDriver.folder("receipts", 1000L, 1);

        DocChildrenActivity folder = openNewestFolder();
        RecyclerView list = folder.findViewById(R.id.documents_data);
        // Pages load asynchronously, so the test waits for the third tile and then checks that no
        // fourth one appears.
        AppDriver.until("three pages", () -> tile(list, 2) != null);
        assertNull(tile(list, 3));
        assertEquals("letters", title(folder));
        // Position descending: b (3), c (2), a (1).
        assertEquals(Arrays.asList("b", "c", "a"), names(pages(folder)));
        for (int i = 0; i < 3; i++) {
            // Each tile's counter shows its screen index plus one as two digits (01, 02, 03), not
            // the stored position.
            assertEquals("0" + (i + 1), text(tile(list, i), R.id.item_documents_count));
        }
    }

    @Test
    public void pagesDraggedToANewOrderKeepItOnReopening() throws Exception {
        AppDriver.folder("letters", 2000L, 3);
        DocChildrenActivity folder = openNewestFolder();
        RecyclerView list = folder.findViewById(R.id.documents_data);
        AppDriver.until("three pages", () -> tile(list, 2) != null);

        // what ItemTouchHelper does while the user drags page 1 past pages 2 and 3
        ItemTouchHelper.Callback drag = dragCallback(list);
        // The page at the top of the list; dragCallback calls the helper's callback directly, as a
        // real drag would.
        RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(0);
        // Starting a drag must hide the bottom bar, and ending it must show the bar again.
        drag.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG);
        View bar = folder.findViewById(R.id.docs_bottombar);
        assertEquals(View.GONE, bar.getVisibility());
        // Each onMove shifts the held page down by one. The test waits both for the new layout and
        // for the write to the database. After the move to 1, letters0 must sit at index 1 among
        // the first two stored pages.
        for (int to = 1; to <= 2; to++) {
            assertTrue(drag.onMove(list, held, list.findViewHolderForAdapterPosition(to)));
            int at = to;
            AppDriver.until("the move laid out", () -> list.findViewHolderForAdapterPosition(at) == held);
            AppDriver.until("the order written", () -> names(stored()).subList(0, at + 1).indexOf("letters0") == at);
        }
        // Ends the drag the way ItemTouchHelper does, first by clearing the selection and then
        // through clearView.
        drag.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        drag.clearView(list, held);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The held page is now third on screen, so its counter has been renumbered to 03.
        assertEquals("03", text(held.itemView, R.id.item_documents_count));

        // Relaunching home must still show two entries, with the first tile counting the folder's
        // three pages without zero padding.
        RecyclerView folders = home();
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("3", text(tile(folders, 0), R.id.item_documents_count));
        DocChildrenActivity again = openNewestFolder();
        AppDriver.until("the folder reopened", () -> pages(again) != null && pages(again).size() == 3);
        // A fresh screen must read the dragged order from storage: letters0 moved from top to
        // bottom.
        assertEquals(Arrays.asList("letters1", "letters2", "letters0"), names(pages(again)));
    }

    @Test
    public void theTitleRenamesEveryPageButNotToAnEmptyOrInvalidName() throws Exception {
        AppDriver.folder("letters", 2000L, 2);
        DocChildrenActivity folder = openNewestFolder();
        AppDriver.until("the pages", () -> pages(folder) != null && !pages(folder).isEmpty());

        // Tapping the title opens the rename dialog, filled with the current folder name.
        tap(folder.findViewById(R.id.tv_title));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.le_dialog_edit);
        assertEquals("letters", name.getText().toString());
        // An empty name is refused with the doc_name_empty toast.
        name.setText("");
        tap(dialog.findViewById(R.id.le_dialog_positive));
        assertEquals(folder.getString(R.string.doc_name_empty), ShadowToast.getTextOfLatestToast());
        // A name with a slash is refused with the not_available_filename toast. The dialog stays
        // open, and both stored pages keep the old name.
        name.setText("a/b");
        tap(dialog.findViewById(R.id.le_dialog_positive));
        assertEquals(folder.getString(R.string.not_available_filename), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("letters", "letters"), stored().stream().map(Doc::getFolderName).collect(Collectors.toList()));

        // A valid name closes the dialog and renames the title, every stored page of the folder,
        // and home's tile.
        name.setText("bills");
        tap(dialog.findViewById(R.id.le_dialog_positive));
        assertFalse(dialog.isShowing());
        assertEquals("bills", title(folder));
        assertEquals(Arrays.asList("bills", "bills"), stored().stream().map(Doc::getFolderName).collect(Collectors.toList()));
        assertEquals("bills", text(tile(home(), 0), R.id.item_documents_name));
    }

    @Test
    public void selectModeDeletesPagesAndBackLeavesItThenTheMenuThenTheScreen() throws Exception {
        AppDriver.folder("letters", 2000L, 3);
        DocChildrenActivity folder = openNewestFolder();
        RecyclerView list = folder.findViewById(R.id.documents_data);
        AppDriver.until("three pages", () -> tile(list, 2) != null);

        // The edit title button enters select mode, and the title switches to the doc_edit string.
        tap(titleButton(folder, R.drawable.abc_ic_edit2));
        assertEquals(folder.getString(R.string.doc_edit), title(folder));
        // In select mode, tapping a page's image selects it rather than opening preview, and the
        // bottom bar counts one.
        tap(tile(list, 1).findViewById(R.id.item_documents_image));
        assertEquals("1", text(folder.getWindow().getDecorView(), R.id.docs_bottombar_count));
        tap(folder.findViewById(R.id.docs_bottombar_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.le_dialog_positive));
        // Delete asks for confirmation. After it, the list shrinks to two tiles and the middle
        // page, letters1, is gone from storage.
        AppDriver.until("two pages left", () -> tile(list, 1) != null && tile(list, 2) == null);
        assertEquals(Arrays.asList("letters0", "letters2"), names(stored()));
        // The bottom bar hides once the deletion has left select mode.
        assertEquals(View.GONE, folder.findViewById(R.id.docs_bottombar).getVisibility());

        // Back handling goes in layers: iv_back and then a back press each leave select mode, and
        // a back press closes the open import menu and its mask. Only the third back press
        // finishes the screen.
        tap(titleButton(folder, R.drawable.abc_ic_edit2));
        tap(folder.findViewById(R.id.iv_back));
        assertEquals("letters", title(folder));
        tap(titleButton(folder, R.drawable.abc_ic_edit2));
        folder.onBackPressed();
        assertEquals(View.GONE, folder.findViewById(R.id.docs_bottombar).getVisibility());
        tap(folder.findViewById(R.id.doc_children_import));
        folder.onBackPressed();
        assertEquals(View.GONE, folder.findViewById(R.id.v_mask).getVisibility());
        assertFalse(folder.isFinishing());
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void folderButtonsReachTheirTargetsWithTheFolderAndPreviewResultsComeBack() throws Exception {
        AppDriver.folder("letters", 2000L, 2);
        DocChildrenActivity folder = openNewestFolder();
        RecyclerView list = folder.findViewById(R.id.documents_data);
        AppDriver.until("two pages", () -> tile(list, 1) != null);
        ShadowActivity shadow = shadowOf(folder);

        // The camera is started for a result with request code 512 and orgin_from_main false. It
        // carries the folder's Doc, recognised by its createTime of 2000.
        tap(folder.findViewById(R.id.doc_children_camera));
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertFalse(camera.intent.getBooleanExtra("orgin_from_main", true));
        assertEquals(2000L, ((Doc) camera.intent.getParcelableExtra("doc")).getCreateTime());
        assertEquals(512, camera.requestCode);

        // The album entry sits behind the import menu, so the menu is opened first; it starts
        // AlbumSelectActivity with the same folder Doc.
        tap(folder.findViewById(R.id.doc_children_import));
        tap(folder.findViewById(R.id.main_album));
        Intent album = shadow.getNextStartedActivity();
        assertEquals(AlbumSelectActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2000L, ((Doc) album.getParcelableExtra("doc")).getCreateTime());
        // Tapping the mask closes the import menu, hiding its main_word entry.
        tap(folder.findViewById(R.id.v_mask));
        assertEquals(View.GONE, folder.findViewById(R.id.main_word).getVisibility());

        // Outside select mode, tapping page 1 opens PreviewActivity with mode 1, index 1, and the
        // folder's current page list.
        tap(tile(list, 1).findViewById(R.id.item_documents_image));
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewOptions options = preview.getParcelableExtra("TO_PREVIEW_OPTIONS");
        assertEquals(1, options.mode);
        assertEquals(1, options.index);
        assertEquals(pages(folder), options.docs);
        // A preview result with new_name renames the screen's title.
        shadow.receiveResult(preview, Activity.RESULT_OK, new Intent().putExtra("new_name", "bills"));
        assertEquals("bills", title(folder));
        tap(tile(list, 0).findViewById(R.id.item_documents_image));
        // A preview result with pre_delete_doc set finishes the folder screen.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("pre_delete_doc", true));
        assertTrue(folder.isFinishing());
    }

    @Test
    public void theSharePanelIsDrawnAtItsLayoutsWidth() throws Exception {
        AppDriver.folder("letters", 2000L, 2);
        DocChildrenActivity folder = openNewestFolder();
        AppDriver.until("the pages", () -> pages(folder) != null && !pages(folder).isEmpty());
        tap(titleButton(folder, R.drawable.abc_ic_share));
        AppDriver.until("the share panel", () -> ShadowDialog.getLatestDialog().findViewById(R.id.share_complete) != null);
        View panel = (View) ShadowDialog.getLatestDialog().findViewById(R.id.share_complete).getParent();
        // The panel's laid-out width must equal 300 dp converted to pixels through the display
        // density.
        assertEquals(Math.round(300 * folder.getResources().getDisplayMetrics().density), panel.getWidth());
    }

    @Test
    public void sharingAFolderWhosePicturesAreGoneShowsTheErrorAndCachesNothing() throws Exception {
        List<Doc> docs = AppDriver.folder("letters", 2000L, 2);
        DocChildrenActivity folder = openNewestFolder();
        AppDriver.until("the pages", () -> pages(folder) != null && !pages(folder).isEmpty());
        // The page images are deleted after the pages are listed, so creating the PDF fails
        // partway through.
        docs.forEach(doc -> new File(doc.getOriginPath()).delete());
        tap(titleButton(folder, R.drawable.abc_ic_share));
        String error = folder.getString(R.string.pdf_create_error);
        // The failure must show the pdf_create_error toast and leave no dialog open. No compressed
        // image may remain at the path CompressedImageCache.buildPath gives for null and index 0.
        AppDriver.until("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(new File(CompressedImageCache.buildPath(null, 0)).exists());
    }

    private static void page(String name, long position, String tag) throws Exception {
        // Each page gets its own solid blue image named after the tag, so names() can identify
        // pages by that tag.
        String path = AppDriver.image(tag + ".jpg", Color.BLUE).getPath();
        LeApplication.getInstance().getDaoSession().getDocDao().insert(new Doc(null, name, 2000L, position, path, null, 0));
    }

    /** The home screen's folder list, started as the launcher does. */
    private static RecyclerView home() throws Exception {
        // A fresh launch each time, so home reloads its folders from the database.
        RecyclerView folders = AppDriver.launch().findViewById(R.id.documents_data);
        AppDriver.until("a folder", () -> tile(folders, 0) != null);
        return folders;
    }

    private static DocChildrenActivity openNewestFolder() throws Exception {
        RecyclerView folders = home();
        // Tapping the top tile's image starts DocChildrenActivity, which is then started for real
        // with the intent home produced.
        tap(tile(folders, 0).findViewById(R.id.item_documents_image));
        Intent intent = shadowOf((Activity) folders.getContext()).getNextStartedActivity();
        assertEquals(DocChildrenActivity.class.getName(), intent.getComponent().getClassName());
        return AppDriver.start(DocChildrenActivity.class, intent);
    }

    private static ItemTouchHelper.Callback dragCallback(RecyclerView list) throws Exception {
        // ItemTouchHelper attaches itself as an item decoration, so the list is scanned for it.
        // Its private mCallback field is then read by reflection.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError("no ItemTouchHelper on the list");
    }

    private static List<Doc> pages(DocChildrenActivity folder) {
        // The page list lives in the DocsFragment held in the doc_children_content container.
        return ((DocsFragment) folder.getSupportFragmentManager().findFragmentById(R.id.doc_children_content)).getChildDocs();
    }

    /** The pages of the folder as the database orders them. */
    private static List<Doc> stored() {
        return LeApplication.getInstance().getDaoSession().getDocDao().queryBuilder()
                .where(DocDao.Properties.createTimeProperty.eq(2000L)).orderDesc(DocDao.Properties.positionProperty).list();
    }

    /** The image names (without ".jpg") of the pages, in order. */
    private static List<String> names(List<Doc> docs) {
        return docs.stream().map(doc -> new File(doc.getOriginPath()).getName().replace(".jpg", "")).collect(Collectors.toList());
    }

    private static String title(Activity activity) {
        return text(activity.getWindow().getDecorView(), R.id.tv_title);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // The click must have a listener; idling afterwards runs the work the click posted before
        // anything is asserted.
        assertTrue(view.performClick());
        AppDriver.idle();
    }

    private static View tile(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null while the holder is not laid out, or when its view has no page counter.
        // That lets wait loops poll until real page tiles exist.
        return holder == null || holder.itemView.findViewById(R.id.item_documents_count) == null ? null : holder.itemView;
    }

    private static View titleButton(Activity activity, int icon) {
        // Each child of the menu is a group whose first child is the icon; Robolectric's shadow
        // reports the drawable resource each icon was created from.
        ViewGroup buttons = activity.findViewById(R.id.menu);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            ImageView image = (ImageView) ((ViewGroup) buttons.getChildAt(i)).getChildAt(0);
            if (shadowOf(image.getDrawable()).getCreatedFromResId() == icon) {
                return buttons.getChildAt(i);
            }
        }
        throw new AssertionError("no title button " + icon);
    }
}
