/*
 * Drives the app under Robolectric from launch to the folder screen, taps its PDF and share title
 * buttons and the settings dialogs, then checks the started intents, toasts and preference flags.
 * Pictures are written as seeded noise JPEGs with an EXIF orientation and filed as one folder
 * through the DAO. The PDF written is read back with PDFBox, which records the page size, the
 * image's pixel width and stream bytes, and the transformation matrix for each image draw. box
 * turns that matrix into the image's rectangle on the page, so placement, scale and rotation can
 * be asserted. Before each test the storage, the flags and the A4, no-margin settings are reset,
 * and the settings are reset again after it.
 */
package com.pelvefen.document.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvefen.document.AppDriver;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.docs.DocChildrenActivity;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.ui.SettingsActivity;
import com.pelvefen.document.util.FileUtil;

import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.util.Matrix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/** The folder screen's PDF and share buttons, and the PDF settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PdfExportTest {
    /**
     * Page sizes and the narrow margin in PDF points; an A4 page of 595 x 842 is the reference
     * that the image boxes are measured against.
     */
    private static final float A4_W = 595, A4_H = 842, A5_W = 420, A5_H = 595, NARROW = 36;

    /**
     * One external storage for every test of the run, as on a device: PdfManager,
     * CompressedImageCache and FileProvider keep the folders they first saw in statics, while
     * Robolectric gives each test new folders.
     */
    private static Path storage;

    @Before
    public void oneStorageAndFreshFlags() throws IOException {
        // Only the first test creates the folder; later tests reuse it, so files from earlier
        // tests may still be there.
        if (storage == null) {
            storage = Files.createTempDirectory("storage");
        }
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        // The preferences persist across tests, so both flags are cleared here and a test that
        // finds one true knows its own action set it.
        AppPreferences.getInstance().putBoolean("is_previewd", false);
        AppPreferences.getInstance().putBoolean("is_shared", false);
        defaultSettings();
    }

    /** PdfManager and the preferences outlive a test: A4 and no margin, as on a first start. */
    @After
    public void defaultSettings() {
        // Index 1 of PAGE_SIZES and index 0 of MARGINS are taken to be A4 and no margin; the A4
        // assertions of the first test depend on this.
        PdfManager.setPageSize(PdfManager.PAGE_SIZES[1]);
        PdfManager.setMargin(PdfManager.MARGINS[0]);
    }

    @Test
    public void pdfButtonMakesAnA4PagePerPictureInFolderOrderTurnedByExifNamedAfterTheFolderAndOpensIt() throws Exception {
        // Names longer than 30 characters are cut to 30.
        folder("Receipts and invoices of March 2024", jpeg("trip0.jpg", 120, 160, ExifInterface.ORIENTATION_NORMAL),
                jpeg("trip1.jpg", 200, 100, ExifInterface.ORIENTATION_ROTATE_90),
                jpeg("trip2.jpg", 90, 160, ExifInterface.ORIENTATION_ROTATE_180));
        DocChildrenActivity folder = openFolder(AppDriver.launch(), 3);
        titleButton(folder, 0).performClick();

        Intent view = nextStarted(folder);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The 35-character folder name cut to 30 characters gives "Receipts and invoices of
        // March", and the PDF is expected under that name.
        File pdf = new File(FileUtil.getPdfDir(), "Receipts and invoices of March.pdf");
        assertEquals(contentUri(pdf), view.getData());
        assertTrue(AppPreferences.getInstance().getBoolean("is_previewd", false));
        // The latest dialog is expected to be closed once the viewer has been started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        List<float[]> pages = pages(pdf);
        assertEquals(3, pages.size());
        // Pixel widths in folder order; each picture fills the page on its longer side, centred.
        float[] widths = {120, 200, 90};
        // The second picture is 200 x 100 but turned a quarter, so it shows 100 wide and 200 tall,
        // a ratio of 0.5.
        float[] shown = {120f / 160, 100f / 200, 90f / 160};
        for (int i = 0; i < 3; i++) {
            float[] page = pages.get(i);
            assertEquals(A4_W, page[0], 0.5);
            assertEquals(A4_H, page[1], 0.5);
            // The drawn image keeps its stored pixel width, so any turn comes from the matrix and
            // not from rotated pixels.
            assertEquals(widths[i], page[2], 0);
            float[] box = box(page);
            assertEquals(shown[i], box[2] / box[3], 0.01);
            // For 120 x 160 the ratio 0.75 is wider than the page's 595 / 842, about 0.707, so the
            // width is 595 and the height about 793; the other two pictures are narrower and fill
            // the 842 height.
            assertTrue(i + ": " + box[2] + "x" + box[3], Math.abs(box[2] - A4_W) < 0.5 || Math.abs(box[3] - A4_H) < 0.5);
            assertEquals(A4_W / 2, box[0] + box[2] / 2, 0.5);
            assertEquals(A4_H / 2, box[1] + box[3] / 2, 0.5);
        }
        // Matrix a b c d: upright, a quarter turn clockwise (the top edge goes right), half a turn.
        assertTrue(pages.get(0)[4] > 0 && pages.get(0)[7] > 0 && pages.get(0)[5] == 0);
        assertTrue(pages.get(1)[5] < 0 && pages.get(1)[6] > 0 && Math.abs(pages.get(1)[4]) < 0.01);
        assertTrue(pages.get(2)[4] < 0 && pages.get(2)[7] < 0 && Math.abs(pages.get(2)[5]) < 0.01);
    }

    @Test
    public void aFolderWhosePicturesAreGoneGetsTheErrorToastAndNoViewer() throws Exception {
        // The folder starts as two pictures from AppDriver; their files are deleted only after the
        // screen has shown the pages, so the failure comes from the export itself.
        List<Doc> docs = AppDriver.folder("lost", 1000L, 2);
        DocChildrenActivity folder = openFolder(AppDriver.launch(), 2);
        for (Doc doc : docs) {
            // assertTrue makes sure each file really existed and was removed.
            assertTrue(new File(doc.getOriginPath()).delete());
        }
        titleButton(folder, 0).performClick();

        String error = folder.getString(R.string.pdf_create_error);
        AppDriver.until("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // No activity may be started, the progress dialog must be closed, and is_previewd must
        // stay false after the failure.
        assertNull(shadowOf(folder).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppPreferences.getInstance().getBoolean("is_previewd", false));
    }

    @Test
    public void aFolderWithADamagedPictureGetsTheErrorToast() throws Exception {
        File picture = jpeg("torn.jpg", 120, 160, ExifInterface.ORIENTATION_NORMAL);
        // Keeping only the first 20 bytes leaves a file that exists but cannot be decoded as a
        // whole picture.
        Files.write(picture.toPath(), Arrays.copyOf(Files.readAllBytes(picture.toPath()), 20));
        folder("torn", picture);
        DocChildrenActivity folder = openFolder(AppDriver.launch(), 1);
        titleButton(folder, 0).performClick();

        String error = folder.getString(R.string.pdf_create_error);
        AppDriver.until("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aPdfAskedForJustAsTheLastOneIsWrittenIsMadeToo() throws Exception {
        AppDriver.folder("notes", 1000L, 1);
        DocChildrenActivity folder = openFolder(AppDriver.launch(), 1);
        Path pdf = new File(FileUtil.getPdfDir(), "notes.pdf").toPath();
        titleButton(folder, 0).performClick();
        // The second tap comes once the first PDF is written, before the main thread hears of it.
        long end = System.currentTimeMillis() + 20000;
        // The file is read as ISO-8859-1 so every byte maps to one character; a trailing %%EOF
        // marks a fully written PDF. The loop ends on the 20-second deadline without failing, and
        // the assertions below then report the result.
        while (!(Files.exists(pdf) && new String(Files.readAllBytes(pdf), "ISO-8859-1").trim().endsWith("%%EOF"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(200);
        titleButton(folder, 0).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(folder).getAction());
        // Both taps must each start the viewer, so two intents are taken in turn.
        assertEquals(Intent.ACTION_VIEW, nextStarted(folder).getAction());
    }

    @Test
    public void shareButtonSharesThePdfOfTheChosenQualityWithItsSizeShown() throws Exception {
        File[] images = {jpeg("bills0.jpg", 400, 300, ExifInterface.ORIENTATION_NORMAL),
                jpeg("bills1.jpg", 300, 400, ExifInterface.ORIENTATION_NORMAL)};
        folder("bills", images);
        DocChildrenActivity folder = openFolder(AppDriver.launch(), 2);
        titleButton(folder, 1).performClick();
        Dialog panel = sharePanel();

        TextView size = panel.findViewById(R.id.share_pdf_size);
        // The high setting is expected to send the pictures unchanged, so the label matches the
        // two file lengths. With a two-decimal KB label such as "1.50KB", rounding is at most half
        // of 0.01 KB, about 5 bytes, within the 10-byte tolerance.
        assertEquals(images[0].length() + images[1].length(), size(size), 10);
        float high = size(size);
        panel.findViewById(R.id.share_low).performClick();
        assertTrue(size.getText() + " < " + high, size(size) < high);
        panel.findViewById(R.id.share_complete).performClick();

        Intent chooser = nextStarted(folder);
        // The share button starts a chooser, and the real ACTION_SEND intent travels inside it as
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        File pdf = new File(FileUtil.getPdfDir(), "bills.pdf");
        assertEquals(contentUri(pdf), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(AppPreferences.getInstance().getBoolean("is_shared", false));
        List<float[]> pages = pages(pdf);
        assertEquals(2, pages.size());
        // The pages hold the low-quality pictures the label counted.
        assertEquals(size(size), pages.get(0)[3] + pages.get(1)[3], 10);
    }

    @Test
    public void sharingPicturesSendsTheImagesOfTheChosenQuality() throws Exception {
        folder("cards", jpeg("cards0.jpg", 400, 300, ExifInterface.ORIENTATION_NORMAL),
                jpeg("cards1.jpg", 300, 400, ExifInterface.ORIENTATION_NORMAL));
        DocChildrenActivity folder = openFolder(AppDriver.launch(), 2);
        titleButton(folder, 1).performClick();
        Dialog panel = sharePanel();
        panel.findViewById(R.id.share_pic).performClick();
        panel.findViewById(R.id.share_mid).performClick();
        float shown = size(panel.findViewById(R.id.share_pic_size));
        panel.findViewById(R.id.share_complete).performClick();

        Intent send = nextStarted(folder).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        long total = 0;
        for (Uri uri : uris) {
            // Each sent URI is expected to point at a file of the same name under the cache's
            // medium folder, matching the mid button.
            File image = new File(FileUtil.getPdfCacheDir() + "/medium", uri.getLastPathSegment());
            assertEquals(contentUri(image), uri);
            total += image.length();
        }
        assertEquals(shown, total, 10);
        assertTrue(AppPreferences.getInstance().getBoolean("is_shared", false));
    }

    @Test
    public void pageSizeAndMarginChosenInSettingsShapeTheNextExport() throws Exception {
        AppDriver.folder("memo", 1000L, 1);
        Activity home = AppDriver.launch();
        home.findViewById(R.id.main_settings).performClick();
        SettingsActivity settings = AppDriver.start(SettingsActivity.class, shadowOf(home).getNextStartedActivity());

        settings.findViewById(R.id.settings_page_size).performClick();
        AppDriver.idle();
        // The page-size dialog is searched for its first RecyclerView because its rows are views,
        // not list items.
        RecyclerView sizes = (RecyclerView) firstOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View row = sizes.getChildAt(i);
            // Rows are matched by the text prefix "A5:" so the label may go on to show dimensions.
            if (((TextView) row.findViewById(R.id.item_text)).getText().toString().startsWith("A5:")) {
                row.performClick();
            }
        }
        settings.findViewById(R.id.settings_margin).performClick();
        AppDriver.idle();
        ListView margins = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < margins.getCount(); i++) {
            if ("Narrow".equals(margins.getItemAtPosition(i))) {
                // performItemClick is given the position as the id too, which stands in for a tap
                // on the row.
                margins.performItemClick(null, i, i);
            }
        }
        // Finishing the settings returns to the home screen, and the folder is then opened from
        // there with the new settings in place.
        settings.finish();

        DocChildrenActivity folder = openFolder(home, 1);
        titleButton(folder, 0).performClick();
        nextStarted(folder);
        float[] page = pages(new File(FileUtil.getPdfDir(), "memo.pdf")).get(0);
        assertEquals(A5_W, page[0], 0.5);
        assertEquals(A5_H, page[1], 0.5);
        // A 120 x 160 picture fits the width inside the narrow margins.
        float[] box = box(page);
        // A5 minus two 36-point margins leaves 348 x 523; 120 / 160 = 0.75 is wider than 348 /
        // 523, about 0.665, so the image takes the full 348 width and about 464 height.
        assertEquals(A5_W - 2 * NARROW, box[2], 0.5);
        assertEquals(NARROW, box[0], 0.5);
    }

    /** Taps the first folder of the home screen and waits for its pages. */
    private static DocChildrenActivity openFolder(Activity home, int pages) {
        RecyclerView list = home.findViewById(R.id.documents_data);
        // The home list fills asynchronously, so the test waits for a first row before tapping it.
        AppDriver.until("the folder", () -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.item_documents_image).performClick();
        DocChildrenActivity folder = AppDriver.start(DocChildrenActivity.class, shadowOf(home).getNextStartedActivity());
        RecyclerView children = folder.findViewById(R.id.documents_data);
        // The folder screen counts as ready when at least the given number of page rows are laid
        // out.
        AppDriver.until("the pages", () -> children.getChildCount() >= pages);
        return folder;
    }

    /** The title bar's right buttons: PDF, share, edit. */
    private static View titleButton(Activity activity, int index) {
        return ((ViewGroup) activity.findViewById(R.id.menu)).getChildAt(index);
    }

    private static Intent nextStarted(Activity activity) {
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it and
        // the next line still returns it.
        AppDriver.until("a started activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Dialog sharePanel() {
        Dialog[] panel = new Dialog[1];
        AppDriver.until("the share panel", () -> {
            // Every shown dialog is scanned, and the last one still showing that holds the
            // complete button wins, which skips dialogs already closed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(R.id.share_complete) != null) {
                    panel[0] = dialog;
                }
            }
            return panel[0] != null;
        });
        return panel[0];
    }

    /**
     * Depth-first search in pre-order: the view itself, then each child's subtree in turn; null
     * when none matches.
     */
    private static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Uri contentUri(File file) {
        LeApplication app = LeApplication.getInstance();
        // The authority is the package name plus ".fileprovider", so a URI built here equals the
        // one the app sends only if it uses that same authority.
        return FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
    }

    /** A size label such as "1.50KB" in bytes. */
    private static float size(TextView label) {
        String text = label.getText().toString();
        // Removing digits and dots leaves the unit, and the number is the text before it; "1.50KB"
        // gives "KB" and 1.50, and the unit's index 1 gives 1.50 x 1024 = 1536 bytes.
        String unit = text.replaceAll("[0-9.]", "");
        float number = Float.parseFloat(text.substring(0, text.length() - unit.length()));
        return number * (float) Math.pow(1024, Arrays.asList("B", "KB", "MB").indexOf(unit));
    }

    /** A JPEG of noise of the given pixel size with the given EXIF orientation. */
    private static File jpeg(String name, int width, int height, int orientation) throws IOException {
        int[] pixels = new int[width * height];
        // Seeding with the name's hash gives the same pixels for the same name in every run, so
        // file sizes repeat.
        Random random = new Random(name.hashCode());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The orientation tag is written into the finished JPEG afterwards, leaving the pixels
        // unrotated so the export has to apply the turn itself.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** A folder whose pages show the images in the given order. */
    private static void folder(String name, File... images) {
        for (int i = 0; i < images.length; i++) {
            LeApplication.getInstance().getDaoSession().getDocDao()
                    .insert(new Doc(null, name, 1000L, images.length - i, images[i].getPath(), null, 0));
        }
    }

    /**
     * Per page: its width and height, the drawn image's pixel width and JPEG bytes, and the matrix
     * a b c d e f it is drawn with.
     */
    private static List<float[]> pages(File pdf) throws IOException {
        List<float[]> pages = new ArrayList<>();
        try (PDDocument document = PDDocument.load(pdf)) {
            for (PDPage page : document.getPages()) {
                // One record is added per image draw, not per page, so the list size counts drawn
                // images; a page drawing two images would add two records.
                new PDFStreamEngine() {
                    {
                        // Registering cm, q and Q makes the engine track the current matrix
                        // through nesting, so the matrix read at the draw is the one the image is
                        // placed with.
                        addOperator(new Concatenate());
                        addOperator(new Save());
                        addOperator(new Restore());
                    }

                    @Override
                    protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
                        if ("Do".equals(operator.getName())) {
                            // The first operand of Do names the XObject in the page resources; the
                            // cast assumes every drawn XObject is an image.
                            PDImageXObject image = (PDImageXObject) getResources().getXObject((COSName) operands.get(0));
                            Matrix m = getGraphicsState().getCurrentTransformationMatrix();
                            pages.add(new float[]{page.getMediaBox().getWidth(), page.getMediaBox().getHeight(),
                                    image.getWidth(), image.getCOSObject().getLength(),
                                    m.getValue(0, 0), m.getValue(0, 1), m.getValue(1, 0), m.getValue(1, 1),
                                    m.getValue(2, 0), m.getValue(2, 1)});
                        }
                        // Passing the operator on lets the engine apply the registered state
                        // operators; without it the matrix would stay the identity.
                        super.processOperator(operator, operands);
                    }
                }.processPage(page);
            }
        }
        return pages;
    }

    /** Where the page's image lands: left, bottom, width, height. */
    private static float[] box(float[] page) {
        float a = page[4], b = page[5], c = page[6], d = page[7];
        // The image fills the unit square, whose corners map to e + a·x + c·y and f + b·x + d·y.
        // The minimum over the corners gives left and bottom, and |a| + |c| and |b| + |d| give the
        // size when the turn is a whole quarter. For the quarter turn with a = 0, b < 0, c > 0, d
        // = 0, the box is left e, bottom f + b, width c, height −b.
        return new float[]{page[8] + Math.min(0, a) + Math.min(0, c), page[9] + Math.min(0, b) + Math.min(0, d),
                Math.abs(a) + Math.abs(c), Math.abs(b) + Math.abs(d)};
    }
}
