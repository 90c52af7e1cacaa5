/*
 * Imports Word files through the home screen's import menu, with PickedFile as the content
 * provider that answers the picker's URI. PickedFile serves a display name and the file's bytes,
 * both taken from static fields that importDocument sets before each import. importDocument
 * registers the provider and grants storage access. It then taps import and Word, answers the
 * ACTION_GET_CONTENT intent with a URI under AUTHORITY, and waits for the success or failure
 * toast. Each test then reads the saved pages from DocDao, highest position first, decodes each
 * page as a JPEG and counts dark or red pixels to check what was drawn.
 */
package com.pelvefen.document.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.db.DocDao;
import com.pelvefen.document.util.DensityUtil;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/** Home → import → Word: the document picker's file becomes the pages of a new folder. */
@RunWith(RobolectricTestRunner.class)
public class WordImportTest {
    /**
     * Must match the authority registered in importDocument and the one in the picked URI.
     */
    private static final String AUTHORITY = "com.pelvefen.document.test.documents";

    /** A document provider: the picked file's display name and its bytes, under a path without a name. */
    public static class PickedFile extends ContentProvider {
        /**
         * Read on every query, so each import sees the name set just before it.
         */
        static String name;
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{name});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opened read-only each time, so the import reads whatever bytes the file holds at
            // that moment.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is offered, so only the display name and the bytes describe the file.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    @Test
    public void aDocxWithTextOnTwoPagesImportsAsTwoPagesInPageOrder() throws Exception {
        // Word files always carry styles and a section; the converter needs both
        XWPFDocument word = new XWPFDocument();
        word.createStyles();
        word.getDocument().getBody().addNewSectPr();
        // Forty one-line paragraphs are more than one page holds, which yields the two pages
        // checked below.
        for (int i = 1; i <= 40; i++) {
            word.createParagraph().createRun().setText("Line " + i + " of the letter.");
        }
        // Each test reuses this same cache file, which the provider serves.
        File file = new File(LeApplication.getInstance().getCacheDir(), "picked");
        try (OutputStream out = new FileOutputStream(file)) {
            word.write(out);
        }

        Activity home = importDocument("letter.docx", file);
        assertEquals(home.getString(R.string.toast_import_doc_success), ShadowToast.getTextOfLatestToast());
        List<Doc> pages = pages();
        assertEquals(2, pages.size());
        // the folder screen lists its pages by position, highest first
        assertTrue(pages.get(0).position > pages.get(1).position);
        Bitmap first = jpeg(pages.get(0).originPath);
        Bitmap second = jpeg(pages.get(1).originPath);
        // the page is drawn to fit the screen, not one pixel per point
        assertEquals(DensityUtil.getScreenWidth(home), first.getWidth());
        // the first page is full of lines, the second holds the rest
        assertTrue(count(second, false) > 0);
        assertTrue(count(first, false) > count(second, false));

        RecyclerView list = home.findViewById(R.id.documents_data);
        // Waits until the home list shows the new folder's name.
        AppDriver.until("the new folder", () -> AppDriver.texts(list).contains(pages.get(0).folderName));
    }

    @Test
    public void aDocWithAPictureImports() throws Exception {
        File file = new File(LeApplication.getInstance().getCacheDir(), "picked");
        // letter.doc is a test resource in this class's package.
        try (InputStream in = getClass().getResourceAsStream("letter.doc")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        Activity home = importDocument("letter.doc", file);
        assertEquals(home.getString(R.string.toast_import_doc_success), ShadowToast.getTextOfLatestToast());
        List<Doc> pages = pages();
        assertEquals(1, pages.size());
        Bitmap page = jpeg(pages.get(0).originPath);
        assertTrue(count(page, false) > 0);
        // the red square pictured in the document
        assertTrue(count(page, true) > 100);
    }

    @Test
    public void aTextFileShowsTheFailureAndSavesNothing() throws Exception {
        File file = new File(LeApplication.getInstance().getCacheDir(), "picked");
        // Plain text bytes, which no Word reader accepts.
        Files.write(file.toPath(), "Dear reader".getBytes("UTF-8"));
        Activity home = importDocument("letter.txt", file);
        assertEquals(home.getString(R.string.toast_import_doc_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pages().size());
    }

    @Test
    public void aBrokenFileWithAnImportedFilesNameFailsAndSavesNothing() throws Exception {
        File file = new File(LeApplication.getInstance().getCacheDir(), "picked");
        try (InputStream in = getClass().getResourceAsStream("letter.doc")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The first import of report.doc succeeds and saves one page.
        importDocument("report.doc", file);
        assertEquals(1, pages().size());
        // Clears the success toast so that done() cannot end the next wait at once.
        ShadowToast.reset();
        // The same file and name now hold bytes that are not a Word file.
        Files.write(file.toPath(), "not a Word file".getBytes("UTF-8"));
        Activity home = importDocument("report.doc", file);
        assertEquals(home.getString(R.string.toast_import_doc_failed), ShadowToast.getTextOfLatestToast());
        // Still one page: the failed import adds nothing and keeps the earlier page.
        assertEquals(1, pages().size());
    }

    /** Home → import → Word, and the picker gives back the file; waits for the import's toast. */
    private static Activity importDocument(String name, File file) throws Exception {
        PickedFile.name = name;
        PickedFile.file = file;
        // Registered on every call, so the provider is in place for this import.
        Robolectric.setupContentProvider(PickedFile.class, AUTHORITY);
        // With both permissions already granted, the import does not ask for them.
        shadowOf(LeApplication.getInstance()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity home = AppDriver.launch();
        home.findViewById(R.id.main_import).performClick();
        AppDriver.idle(); // the bound clicks take one tap per main-loop turn
        home.findViewById(R.id.main_word).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The provider answers every URI the same way, so only the authority matters here.
        Intent picked = new Intent().setData(Uri.parse("content://" + AUTHORITY + "/document/42"));
        // Delivers the picker's result to the home activity as if the picker had returned the
        // file.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, picked);
        String success = home.getString(R.string.toast_import_doc_success);
        String failed = home.getString(R.string.toast_import_doc_failed);
        // Up to 15 waits. The AssertionError of a wait that runs out is swallowed, so the loop
        // simply stops early once done; if the toast never comes, the caller's toast assertion
        // fails instead.
        for (int i = 0; i < 15 && !done(success, failed); i++) {
            try {
                AppDriver.until("the import's toast", () -> done(success, failed));
            } catch (AssertionError slow) {
                // a conversion may take longer than one wait on a busy machine
            }
        }
        return home;
    }

    private static boolean done(String success, String failed) {
        String toast = ShadowToast.getTextOfLatestToast();
        // A null toast matches neither string, because equals(null) is false.
        return success.equals(toast) || failed.equals(toast);
    }

    private static List<Doc> pages() {
        // Descending position, the same order the folder screen lists pages in.
        return LeApplication.getInstance().getDaoSession().getDocDao().queryBuilder()
                .orderDesc(DocDao.Properties.positionProperty).list();
    }

    private static Bitmap jpeg(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile fills outMimeType, so the format is checked from the bytes themselves.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        assertEquals("image/jpeg", options.outMimeType);
        return bitmap;
    }

    /** Dark pixels, or red ones. */
    private static int count(Bitmap bitmap, boolean red) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // Red means R above 150 with G and B below 90. Dark means R+G+B below 300:
                // (100,100,99) sums to 299 and counts, while mid grey at 128 each sums to 384 and
                // does not.
                boolean hit = red ? Color.red(c) > 150 && Color.green(c) < 90 && Color.blue(c) < 90
                        : Color.red(c) + Color.green(c) + Color.blue(c) < 300;
                n += hit ? 1 : 0;
            }
        }
        return n;
    }
}
