/*
 * Drives the import path from the home screen into the album picker over a fake gallery, then
 * checks the Doc rows the picker saves. MediaProvider stands in for the system media provider:
 * gallery() registers it under MediaStore.AUTHORITY before each test and fills it through photo(),
 * which writes a solid-colour JPEG under DCIM and inserts its row. openAlbum() walks home → import
 * → album and waits for the grid, tap() and orderShown() select photos and read their order
 * badges, and pages() reads the saved rows back by position. The tests rely on this order: seed
 * the gallery first, then open the album, select, and confirm.
 */
package com.pelvefen.document.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.db.DocDao;
import com.pelvefen.document.docs.DocChildrenActivity;
import com.pelvefen.document.ui.AlbumSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/** Home → import → album: photos of the device's gallery become the pages of a new folder. */
@RunWith(RobolectricTestRunner.class)
public class AlbumImportTest {

    /** The device's gallery: the media provider's image rows, kept in a database. */
    public static class MediaProvider extends ContentProvider {
        /**
         * One table named "images" serves every URI; it is created in onCreate, which runs before
         * any query reaches the provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, and each test registers a new provider in
            // @Before, so no rows carry over from one test to the next.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, mime_type TEXT,"
                    + " bucket_display_name TEXT, date_added INTEGER, datetaken INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored, and the caller's projection, selection and sort order go
            // straight to the one table, so the app's own columns and sort order decide what the
            // grid shows.
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned URI ends in the new row id; if the insert fails, db.insert returns -1
            // and that -1 becomes the appended id.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Kept so the tests can compare each page's originPath with these files and overwrite
     * older.jpg to make it unreadable.
     */
    private File older;
    private File newer;

    @Before
    public void gallery() throws IOException {
        // From here on, content resolver calls on the media authority reach MediaProvider, so this
        // must run before photo() inserts any rows.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // The taken times are in seconds; with 1000 and 2000, newer.jpg really is the newer photo
        // of the two Camera shots.
        older = photo("Camera", "older.jpg", Color.BLUE, 1000);
        newer = photo("Camera", "newer.jpg", Color.RED, 2000);
        // taken last, but its album comes after "Camera"
        photo("Download", "later.jpg", Color.GREEN, 3000);
    }

    @Test
    public void twoPhotosPickedInReverseOrderBecomeTwoPagesInThatOrder() throws Exception {
        ActivityController<AlbumSelectActivity> album = openAlbum();
        RecyclerView grid = album.get().findViewById(R.id.album_gallery);
        // By the assertions below, position 0 holds newer.jpg and position 1 older.jpg, so
        // older.jpg is picked first and should get badge 1.
        tap(grid, 1);
        tap(grid, 0);
        // orderShown returns null for a hidden badge, so both positions must show their numbers
        // before the selection counts as done.
        AppDriver.until("order numbers", () -> "1".equals(orderShown(grid, 1)) && "2".equals(orderShown(grid, 0)));

        confirm(album.get());
        AppDriver.until("the album screen closes", () -> album.get().isFinishing());
        // pages() lists the highest position first; the test expects older.jpg, the photo picked
        // first, at index 0.
        List<Doc> pages = pages();
        assertEquals(2, pages.size());
        assertEquals(older.getPath(), pages.get(0).originPath);
        assertEquals(newer.getPath(), pages.get(1).originPath);
        // Both pages share one createTime. The last test checks that this same field equals the
        // seeded folder's time, so equal values put both pages in one folder.
        assertEquals(pages.get(0).createTime, pages.get(1).createTime);
        // blue() gives blue minus red at the centre, near +255 for the blue photo and near -255
        // for the red one, so the page at index 0 must have been cropped from the blue older.jpg.
        assertTrue(blue(pages.get(0).cropPath) > blue(pages.get(1).cropPath));

        // getNextStartedActivity also removes the intent, so it can be read only once; Robolectric
        // does not start the activity itself, so the test starts it through AppDriver.
        Intent next = shadowOf(album.get()).getNextStartedActivity();
        assertEquals(DocChildrenActivity.class.getName(), next.getComponent().getClassName());
        Activity folder = AppDriver.start(DocChildrenActivity.class, next);
        RecyclerView list = folder.findViewById(R.id.documents_data);
        // The folder screen labels its pages "01" and "02" in order; the wait ends only when
        // exactly these two labels are shown.
        AppDriver.until("its two pages", () -> AppDriver.texts(list).equals(Arrays.asList("01", "02")));
    }

    @Test
    public void confirmWithNothingSelectedDoesNothing() throws Exception {
        ActivityController<AlbumSelectActivity> album = openAlbum();
        confirm(album.get());
        // With no selection there is nothing to wait for, so an always-true wait, a half-second
        // sleep and an idle give any work the confirm set off time to finish before the checks
        // that nothing happened.
        AppDriver.until("the save to run", () -> true);
        Thread.sleep(500);
        AppDriver.idle();
        assertFalse(album.get().isFinishing());
        assertNull(shadowOf(album.get()).getNextStartedActivity());
        assertEquals(0, pages().size());
    }

    @Test
    public void aPhotoThatCannotBeReadIsLeftOut() throws Exception {
        ActivityController<AlbumSelectActivity> album = openAlbum();
        RecyclerView grid = album.get().findViewById(R.id.album_gallery);
        // The file is overwritten only after the grid has loaded, so older.jpg keeps its row and
        // can still be selected; decoding it fails later, when the pages are saved.
        try (FileOutputStream out = new FileOutputStream(older)) {
            out.write("not a picture".getBytes());
        }
        // Picks the broken older.jpg first and newer.jpg second; only newer.jpg is expected to
        // become a page.
        tap(grid, 1);
        tap(grid, 0);
        confirm(album.get());
        AppDriver.until("the album screen closes", () -> album.get().isFinishing());
        List<Doc> pages = pages();
        assertEquals(1, pages.size());
        assertEquals(newer.getPath(), pages.get(0).originPath);
    }

    @Test
    public void unselectingRenumbersAndTheSelectionStaysWhenTheScreenResumes() throws Exception {
        ActivityController<AlbumSelectActivity> album = openAlbum();
        RecyclerView grid = album.get().findViewById(R.id.album_gallery);
        tap(grid, 1);
        tap(grid, 0);
        // Tapping older.jpg again deselects it, and newer.jpg should then move from badge 2 to
        // badge 1.
        tap(grid, 1);
        AppDriver.until("renumbered", () -> "1".equals(orderShown(grid, 0)) && orderShown(grid, 1) == null);

        // A full pause, stop, restart and resume cycle, as when another screen covers the picker
        // and leaves again; the selection and its numbering must survive it.
        album.pause().stop().restart().start().resume();
        AppDriver.idle();
        AppDriver.until("still selected", () -> "1".equals(orderShown(grid, 0)) && orderShown(grid, 1) == null);
        confirm(album.get());
        AppDriver.until("the album screen closes", () -> album.get().isFinishing());
        List<Doc> pages = pages();
        assertEquals(1, pages.size());
        assertEquals(newer.getPath(), pages.get(0).originPath);
    }

    @Test
    public void photosPickedFromAFolderScreenJoinThatFolder() throws Exception {
        AppDriver.folder("receipts", 1000L, 2);
        Activity home = AppDriver.launch();
        RecyclerView folders = home.findViewById(R.id.documents_data);
        AppDriver.until("the folder", () -> folders.getChildCount() > 0);
        // Tapping the folder's image starts DocChildrenActivity, and the intent captured from the
        // home screen is used to build it.
        folders.getChildAt(0).findViewById(R.id.item_documents_image).performClick();
        ActivityController<DocChildrenActivity> folder = Robolectric.buildActivity(DocChildrenActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        folder.get().findViewById(R.id.doc_children_import).performClick();
        AppDriver.idle(); // the bound clicks take one tap per main-loop turn
        folder.get().findViewById(R.id.main_album).performClick();
        ActivityController<AlbumSelectActivity> album = Robolectric.buildActivity(AlbumSelectActivity.class,
                shadowOf(folder.get()).getNextStartedActivity()).setup();
        // The folder screen is paused and stopped, as when the picker covers it, so the restart
        // below has to show the new page without being created again.
        folder.pause().stop();
        RecyclerView grid = album.get().findViewById(R.id.album_gallery);
        AppDriver.until("the Camera album", () -> grid.getChildCount() == 2);
        tap(grid, 0);
        confirm(album.get());
        AppDriver.until("the album screen closes", () -> album.get().isFinishing());
        // Unlike importing from the home screen, picking from inside a folder starts no new
        // screen; the picker just closes.
        assertNull(shadowOf(album.get()).getNextStartedActivity());

        folder.restart().start().resume();
        RecyclerView list = folder.get().findViewById(R.id.documents_data);
        // The three labels are the two pages seeded for "receipts" plus the one just added.
        AppDriver.until("its three pages", () -> AppDriver.texts(list).equals(Arrays.asList("01", "02", "03")));
        // The new page has the highest position, so it comes first in pages().
        Doc added = pages().get(0);
        assertEquals(newer.getPath(), added.originPath);
        assertEquals("receipts", added.folderName);
        // 1000 is the time given to AppDriver.folder for "receipts", so the new page joins that
        // folder rather than starting one.
        assertEquals(1000L, added.createTime);
    }

    /** A photo on disk and its row in the gallery. */
    private static File photo(String album, String name, int color, long taken) throws IOException {
        // Each album is a directory under the public DCIM folder, and its name is also stored as
        // the row's bucket name.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), album);
        dir.mkdirs();
        File file = new File(dir, name);
        // A 120x160 bitmap in one flat colour, so the centre pixel that blue() samples stays
        // clearly blue or red after JPEG compression.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // setLastModified takes milliseconds while taken is in seconds, so 2000 becomes 2,000,000.
        file.setLastModified(taken * 1000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        values.put(MediaStore.Images.Media.DATE_ADDED, taken);
        // MediaStore keeps DATE_ADDED in seconds and DATE_TAKEN in milliseconds, hence one bare
        // value and one times 1000.
        values.put(MediaStore.Images.Media.DATE_TAKEN, taken * 1000);
        // The insert goes through the application's content resolver to the MediaProvider
        // registered in gallery(), which adds a row to its in-memory table.
        LeApplication.getInstance().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Home → import → album; waits until the first album ("Camera") shows its two photos. */
    private static ActivityController<AlbumSelectActivity> openAlbum() throws Exception {
        Activity home = AppDriver.launch();
        home.findViewById(R.id.main_import).performClick();
        AppDriver.idle(); // the bound clicks take one tap per main-loop turn
        home.findViewById(R.id.main_album).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Checks the target before building it, because Robolectric only records started intents
        // and never runs them.
        assertEquals(AlbumSelectActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AlbumSelectActivity> album = Robolectric.buildActivity(AlbumSelectActivity.class, intent).setup();
        RecyclerView grid = album.get().findViewById(R.id.album_gallery);
        // Two children means the Camera album's two photos are shown; later.jpg belongs to the
        // "Download" album, which is not the one shown first.
        AppDriver.until("the Camera album", () -> grid.getChildCount() == 2);
        return album;
    }

    private static void tap(RecyclerView grid, int position) {
        // The position must already be laid out, which holds for both Camera photos once openAlbum
        // has returned; otherwise there is no view holder to click.
        grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.item_album_photo_image_view).performClick();
        // The idle lets the click's work run before the next tap or check.
        AppDriver.idle();
    }

    /** The order number a photo shows, or null when it shows none. */
    private static String orderShown(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // A position that is not laid out has no holder, and it is reported as showing no number
        // instead of failing.
        TextView number = holder == null ? null : holder.itemView.findViewById(R.id.item_album_photo_select);
        // A badge that exists but is hidden counts as no number, which is how a photo that was
        // deselected looks.
        return number == null || !number.isShown() ? null : number.getText().toString();
    }

    private static void confirm(Activity album) {
        // the title bar's ok button, the only view the bar numbers itself
        album.findViewById(1).performClick();
    }

    private static List<Doc> pages() {
        // Highest position first, so callers index pages by reverse position.
        return LeApplication.getInstance().getDaoSession().getDocDao().queryBuilder()
                .orderDesc(DocDao.Properties.positionProperty).list();
    }

    private static int blue(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // Samples the centre pixel; the difference is positive for blue photos and negative for
        // red ones, whatever small shifts JPEG brings.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.blue(pixel) - Color.red(pixel);
    }
}
