/*
 * Launches the home screen over folders seeded through AppDriver.folder and checks what a user
 * sees and can do there. The checks cover tiles ordered newest first with name, date, page count
 * and thumbnail, and an edit button that shows only when folders exist. They also cover select
 * mode with select all or none and whole-folder deletion, the import menu, the order in which back
 * closes things, and the intent each home button starts. Helpers find tiles by adapter position
 * and title-bar buttons by the resource their icon was created from. Another helper counts
 * database rows by creation time, which is how the seeded folders are told apart.
 */
package com.pelvefen.document.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.camera.CameraActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.db.DocDao;
import com.pelvefen.document.oldify.OldDialogActivity;
import com.pelvefen.document.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The home screen from the app's start: folders, select and delete, import menu, the buttons that leave it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeListsFoldersNewestFirstWithThumbnailNameDateAndPageCount() throws Exception {
        // Three receipts pages are created at time 1000. The third page's original file is then
        // deleted, and the expected count of 2 shows that such a page is not counted.
        List<Doc> receipts = AppDriver.folder("receipts", 1000L, 3);
        new File(receipts.get(2).getOriginPath()).delete();
        // letters has the later creation time, 5000, so it is expected at position 0.
        AppDriver.folder("letters", 5000L, 4);

        Activity home = AppDriver.launch();
        RecyclerView list = home.findViewById(R.id.documents_data);
        // Tiles are bound asynchronously; waiting for position 1 makes sure both folders are on
        // screen before reading them.
        AppDriver.until("two folders", () -> tile(list, 1) != null);
        View first = tile(list, 0);
        assertEquals("letters", text(first, R.id.item_documents_name));
        assertEquals(DateUtils.formatDate(5000L), text(first, R.id.item_documents_date));
        assertEquals("4", text(first, R.id.item_documents_count));
        assertEquals("receipts", text(tile(list, 1), R.id.item_documents_name));
        assertEquals("2", text(tile(list, 1), R.id.item_documents_count));
        // No third tile, so exactly two folders are listed.
        assertNull(tile(list, 2));
        ImageView thumbnail = first.findViewById(R.id.item_documents_image);
        AppDriver.until("the thumbnail", () -> thumbnail.getDrawable() != null);
        // With folders present, the title bar offers the edit button.
        assertNotNull(titleButton(home, R.drawable.abc_ic_edit2));
    }

    @Test
    public void anEmptyHomeHasNoEditButton() throws Exception {
        Activity home = AppDriver.launch();
        // Waits for the empty view first, so the missing edit button cannot just be a title bar
        // that is not built yet.
        AppDriver.until("the empty view", () -> home.findViewById(R.id.empty_bg_layout).getVisibility() == View.VISIBLE);
        assertNull(titleButton(home, R.drawable.abc_ic_edit2));
    }

    @Test
    public void selectModeSelectsAllOrNoneAndDeletesWholeFolders() throws Exception {
        AppDriver.folder("receipts", 1000L, 2);
        AppDriver.folder("letters", 2000L, 3);
        Activity home = AppDriver.launch();
        RecyclerView list = home.findViewById(R.id.documents_data);
        AppDriver.until("two folders", () -> tile(list, 1) != null);

        // Entering select mode shows the bottom bar, hides the camera button and reveals each
        // tile's checkbox.
        tap(titleButton(home, R.drawable.abc_ic_edit2));
        TextView count = home.findViewById(R.id.docs_bottombar_count);
        View bar = home.findViewById(R.id.docs_bottombar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.main_camera).getVisibility());
        AppDriver.until("check boxes", () -> tile(list, 0).findViewById(R.id.item_documents_checkbox).isShown());
        // The multiselect button toggles: the first tap selects both folders (count 2), and the
        // second clears the count to 0.
        tap(titleButton(home, R.drawable.abc_ic_multiselect));
        assertEquals("2", count.getText().toString());
        tap(titleButton(home, R.drawable.abc_ic_multiselect));
        assertEquals("0", count.getText().toString());
        // The bar's back view leaves select mode and hides the bar.
        tap(home.findViewById(R.id.docs_bottombar_back));
        assertEquals(View.GONE, bar.getVisibility());

        tap(titleButton(home, R.drawable.abc_ic_edit2));
        // In select mode, tapping a tile's image selects that folder, which brings the count to 1.
        tap(tile(list, 0).findViewById(R.id.item_documents_image));
        assertEquals("1", count.getText().toString());
        tap(home.findViewById(R.id.docs_bottombar_delete));
        // Confirms the deletion in the dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.le_dialog_positive));
        // Position 0 held letters, the newest folder. After the deletion only receipts is listed,
        // and the row counts show that every letters page left the database while both receipts
        // pages stayed.
        AppDriver.until("one folder left", () -> tile(list, 0) != null && tile(list, 1) == null);
        assertEquals("receipts", text(tile(list, 0), R.id.item_documents_name));
        assertEquals(0, rows(2000L));
        assertEquals(2, rows(1000L));
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void importMenuOpensAndClosesAndBackLeavesSelectModeThenTheMenuThenTheScreen() throws Exception {
        AppDriver.folder("letters", 2000L, 1);
        Activity home = AppDriver.launch();
        AppDriver.until("the edit button", () -> titleButton(home, R.drawable.abc_ic_edit2) != null);
        ImageView importButton = home.findViewById(R.id.main_import);
        // The album and word entries and the mask behind them show and hide together.
        View[] menu = {home.findViewById(R.id.main_album), home.findViewById(R.id.main_word), home.findViewById(R.id.v_mask)};

        tap(importButton);
        assertMenu(menu, importButton, View.VISIBLE, R.drawable.icon_cancel_import);
        // Tapping the mask closes the menu, the same as a second tap on the import button.
        tap(menu[2]);
        assertMenu(menu, importButton, View.GONE, R.drawable.icon_import);
        // Two more taps open and close the menu, restoring the import icon.
        tap(importButton);
        tap(importButton);
        assertMenu(menu, importButton, View.GONE, R.drawable.icon_import);

        tap(titleButton(home, R.drawable.abc_ic_edit2));
        // Back closes things in order: first select mode, then the open menu, and only then does
        // the activity finish.
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.docs_bottombar).getVisibility());
        tap(importButton);
        home.onBackPressed();
        assertMenu(menu, importButton, View.GONE, R.drawable.icon_import);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeButtonsReachTheirTargetsWithTheirExtras() throws Exception {
        Activity home = AppDriver.launch();
        ShadowActivity shadow = shadowOf(home);

        tap(home.findViewById(R.id.main_camera));
        // Both the camera and the album are started for a result with request code 513 and the
        // orgin_from_main extra set.
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("orgin_from_main", false));
        assertEquals(513, camera.requestCode);

        tap(home.findViewById(R.id.main_import));
        tap(home.findViewById(R.id.main_album));
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), album.intent.getComponent().getClassName());
        assertTrue(album.intent.getBooleanExtra("orgin_from_main", false));
        assertEquals(513, album.requestCode);
        // Cleared so the next check sees only what the word button starts.
        shadow.clearNextStartedActivities();

        tap(home.findViewById(R.id.main_word));
        // Before storage permission is granted, the word button must not open the content picker;
        // instead it requests permissions with code 10087.
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadow.getNextStartedActivity().getAction());
        shadow.clearNextStartedActivities();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertEquals(10087, asked.requestCode);
        // A result with one denied permission starts nothing.
        home.onRequestPermissionsResult(10087, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());
        // The permissions are granted in the shadow application and an all-granted result is
        // replayed, so the handler opens a picker for any type with code 10086 whether or not it
        // checks the granted state again.
        shadowOf(LeApplication.getInstance()).grantPermissions(asked.requestedPermissions);
        home.onRequestPermissionsResult(10087, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("*/*", picker.intent.getType());
        assertEquals(10086, picker.requestCode);

        tap(home.findViewById(R.id.main_settings));
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        tap(home.findViewById(R.id.old_enter));
        assertEquals(OldDialogActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNotificationShortcutOpensTheCameraOnceThoughTheScreenIsRecreated() {
        // The function_id extra makes the launch start the next activity with the same value.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent(LeApplication.getInstance(), MainActivity.class).putExtra("function_id", 65538)).setup();
        Intent camera = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(65538, camera.getIntExtra("function_id", -1));
        // Recreating the activity with the same intent must not start that activity a second time.
        home.recreate();
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /**
     * Checks the visibility of every menu view, and checks the import icon by the resource id its
     * drawable was created from.
     */
    private static void assertMenu(View[] menu, ImageView importButton, int visibility, int icon) {
        for (View view : menu) {
            assertEquals(visibility, view.getVisibility());
        }
        assertEquals(icon, shadowOf(importButton.getDrawable()).getCreatedFromResId());
    }

    /**
     * Counts the database rows with that creation time; each seeded folder has its own time, so
     * this counts the pages of one folder.
     */
    private static long rows(long createTime) {
        return LeApplication.getInstance().getDaoSession().getDocDao().queryBuilder()
                .where(DocDao.Properties.createTimeProperty.eq(createTime)).count();
    }

    /**
     * Asserts that the view had a click listener, then runs AppDriver.idle so the effects of the
     * click land before the next check.
     */
    private static void tap(View view) {
        assertTrue(view.performClick());
        AppDriver.idle();
    }

    private static View tile(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null until the holder is bound and has a name view, so callers can wait on it
        // and rows without a name view never count as tiles.
        return holder == null || holder.itemView.findViewById(R.id.item_documents_name) == null ? null : holder.itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** The title bar's right-hand button showing that icon, or null. */
    private static View titleButton(Activity activity, int icon) {
        ViewGroup buttons = activity.findViewById(R.id.menu);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Each title-bar button is a group whose first child is its icon image.
            ImageView image = (ImageView) ((ViewGroup) buttons.getChildAt(i)).getChildAt(0);
            // Buttons without a drawable are skipped; the match is on the resource the drawable
            // came from.
            if (image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() == icon) {
                return buttons.getChildAt(i);
            }
        }
        return null;
    }
}
