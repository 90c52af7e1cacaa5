/*
 * Turns lists of pictures into PDF files, one centred page each, sized by the chosen page size and
 * margin. It also renders HTML files to PDF and opens or shares files through intents. addJob puts
 * jobs on a shared synchronized queue, and runJobs converts them in order on the io scheduler. A
 * main-thread observer reports each job to its callback or opens or shares it, then drops finished
 * jobs and starts again if more are waiting. The chosen margin and page size are static state
 * restored from and saved to AppPreferences, and createPdf reads them for each page.
 */
package com.pelvefen.document.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.itextpdf.html2pdf.ConverterProperties;
import com.itextpdf.html2pdf.HtmlConverter;
import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.util.BitmapUtils;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PdfManager {
    /**
     * Resolved once, when the class is initialised; every PDF this class writes goes into this
     * folder.
     */
    private static final String CACHE_DIR = FileUtil.getPdfDir();
    public final static Margin[] MARGINS;
    public static final PaperSize[] PAGE_SIZES;
    static {
        // Margin values are millimetres, as createPdf converts them with mmToPoints. MARGINS[0] is
        // the fallback loadMargin uses when no saved key matches.
        MARGINS = new Margin[]{new Margin("No Margin", 0f, 0f),
                new Margin("Normal", 25.4f, 31.8f),
                new Margin("Narrow", 12.7f, 12.7f)
        };
        // Order matters: loadPageSize falls back to index 1, which must stay A4.
        PAGE_SIZES = new PaperSize[]{
                new PaperSize("A3", PageSize.A3),
                new PaperSize("A4", PageSize.A4),
                new PaperSize("A5", PageSize.A5),
                new PaperSize("B5", PageSize.B5),
                new PaperSize("Letter", PageSize.LETTER),
                new PaperSize("Legal", PageSize.LEGAL),
                new PaperSize("Executive", PageSize.EXECUTIVE),
        };
    }

    /**
     * These run after the static block above, in text order, so MARGINS and PAGE_SIZES already
     * exist when the saved choices are looked up.
     */
    private static Margin selectedMargin = loadMargin();
    private static PaperSize selectedPageSize = loadPageSize();

    /**
     * Clears every flag before setting the chosen one, so at most one margin shows as selected. It
     * then saves the key under pdfMargin for loadMargin. Later createPdf calls pick the margin up,
     * as they read selectedMargin for each page.
     */
    public static void setMargin(Margin margin) {
        selectedMargin = margin;
        for (Margin item:MARGINS) {
            item.selected = false;
        }
        selectedMargin.selected = true;
        AppPreferences.getInstance().putString("pdfMargin", selectedMargin.key);
    }

    /**
     * Same steps as setMargin, for page sizes, saving the name under pdfSize.
     */
    public static void setPageSize(PaperSize size) {
        selectedPageSize = size;
        for (PaperSize item:PAGE_SIZES) {
            item.selected = false;
        }
        selectedPageSize.selected = true;
        AppPreferences.getInstance().putString("pdfSize", selectedPageSize.name);
    }

    /**
     * Returns the margin whose key equals the saved one and flags it. With no match, MARGINS[0] is
     * flagged and returned. Other flags are not cleared here.
     */
    public static Margin loadMargin() {
        String saved = AppPreferences.getInstance().getString("pdfMargin", "No Margin");
        for (Margin item:MARGINS) {
            if(item.key.equals(saved)) {
                item.selected = true;
                return item;
            }
        }
        MARGINS[0].selected = true;
        return MARGINS[0];
    }

    public static PaperSize loadPageSize() {
        // Same lookup by name, defaulting to A4; a saved name that matches no entry also falls
        // back to PAGE_SIZES[1].
        String saved = AppPreferences.getInstance().getString("pdfSize", "A4");
        for (PaperSize item:PAGE_SIZES) {
            if(item.name.equals(saved)) {
                item.selected = true;
                return item;
            }
        }
        PAGE_SIZES[1].selected = true;
        return PAGE_SIZES[1];
    }

    public static void openPdf(Context context, String path) {
        Intent intent = new Intent();
        // Needed because handleResult passes the application context, which is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;
        // Before Android N a file URI works. From N on, a content URI from the FileProvider whose
        // authority is the package name plus .fileprovider is used, since file URIs handed to
        // other apps are refused there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            uri = Uri.fromFile(new File(path));
        else
            uri = FileProvider.getUriForFile(LeApplication.getInstance(),
                    LeApplication.getInstance().getPackageName() + ".fileprovider",
                    new File(path));
        intent.setDataAndType(uri, "application/pdf");
        // Lets the viewer read the content URI without its own storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, e);
            ToastUtils.showToast(context, R.string.pdf_error);
        }
    }

    public static void shareImages(Context context, String[] paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        // Each path gets the same file or FileProvider URI choice as openPdf.
        for (String path:paths) {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                uri = Uri.fromFile(new File(path));
            else
                uri = FileProvider.getUriForFile(LeApplication.getInstance(),
                        LeApplication.getInstance().getPackageName() + ".fileprovider",
                        new File(path));
            uris.add(uri);
        }

        Intent share = new Intent();
        // All URIs go in one multi-item share, so the user picks a target once.
        share.setAction(Intent.ACTION_SEND_MULTIPLE);
        share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        share.setType("image/*");
        context.startActivity(Intent.createChooser(share, LeApplication.getInstance().getString(R.string.pdf_share)));
    }

    /**
     * Offers the PDF through a chooser to apps that accept application/pdf, granting read access
     * to its URI.
     */
    public static void sharePdf(Context context, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            uri = Uri.fromFile(new File(path));
        else
            uri = FileProvider.getUriForFile(LeApplication.getInstance(),
                    LeApplication.getInstance().getPackageName() + ".fileprovider",
                    new File(path));
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, LeApplication.getInstance().getString(R.string.pdf_share)));
    }

    private static final String TAG = "PDFManager";
    /**
     * Shared between the main thread, which adds and clears jobs, and the io thread, which reads
     * them while converting. The synchronized wrapper covers single calls only.
     */
    private static List<PdfJob> pendingJobs = Collections.synchronizedList(new ArrayList<PdfJob>());
    /**
     * True from runJobs until onComplete or a failure's clearJobs; while it is true, addJob only
     * queues.
     */
    private static boolean converting = false;
    /**
     * A job queued during a run is converted in that run if the loop has not yet ended; otherwise
     * the restart in onComplete converts it.
     */
    public static void addJob(PdfJob job) {
        pendingJobs.add(job);
        if(!converting)
            startIfIdle();
    }

    /**
     * Also called by handleResult on failure. Results still pending from the stopped run are then
     * not reported, as handleResult requires converting to be true.
     */
    public static void clearJobs() {
        pendingJobs.clear();
        converting = false;
    }

    private static void startIfIdle() {
        if(pendingJobs.size() > 0)
            runJobs();
    }

    private static void runJobs() {
        converting = true;
        // The body runs on an io thread and hands each job to the main thread through onNext.
        Observable.create(new ObservableOnSubscribe<PdfJob>() {
            @Override
            public void subscribe(ObservableEmitter<PdfJob> emitter) {
                try {
                    // The size is read on every pass, so jobs appended while converting join this
                    // run.
                    for (int i = 0; i < pendingJobs.size(); i++) {
                        PdfJob job = pendingJobs.get(i);
                        Logger.debug(TAG, "start create pdf:" + job.fileName);
                        try {
                            createPdf(job);
                        } catch (RuntimeException e) {
                            // The PDF library throws on a damaged picture; the job fails as on
                            // any other createPdf failure.
                            job.outputPath = null;
                        }
                        Logger.debug(TAG, "pdf:" + job.fileName);
                        emitter.onNext(job);
                    }
                    emitter.onComplete();
                } catch (PDFException e) {
                    emitter.onNext(e.detail);
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<PdfJob>() {
            // Kept to stop the run on failure and after completion.
            Disposable disposable;
            // Jobs this run has finished, the first ones of the queue.
            int done;

            @Override
            public void onNext(PdfJob value) {
                // Counted before handling, so onComplete knows how many queue entries this run
                // consumed.
                done++;
                handleResult(value);
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            private void handleResult(PdfJob job) {
                // Action -1, or any failed job, reports to the callback. A failure reports false,
                // disposes the run so later emissions are not delivered, and empties the queue,
                // dropping jobs not yet converted. A success with action 0 opens the file and with
                // action 1 shares it, without calling the callback; other actions do nothing.
                if (job.action == -1 || job.outputPath == null) {
                    if (job.callback != null && converting) {
                        if (job.outputPath == null) {
                            job.callback.onFinished(false, null);
                            disposable.dispose();
                            clearJobs();
                        } else {
                            job.callback.onFinished(true, job.outputPath);
                        }
                    }
                } else {
                    if (job.action == 0) {
                        openPdf(LeApplication.getInstance(), job.outputPath);
                    } else if (job.action == 1) {
                        sharePdf(LeApplication.getInstance(), job.outputPath);
                    }
                }
            }

            // Drops the finished jobs and resets converting, so the next addJob starts a new run.
            // Jobs added after the run's last pass start one at once.
            @Override
            public void onComplete() {
                // Example: three jobs are done, and one more was added after the loop's last size
                // check, leaving four queued. The first three are removed, and startIfIdle
                // converts the fourth in a new run. Math.min keeps the range valid if the queue
                // got shorter meanwhile.
                pendingJobs.subList(0, Math.min(done, pendingJobs.size())).clear();
                disposable.dispose();
                converting = false;
                startIfIdle();
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Writes CACHE_DIR/fileName, replacing any file of that name. On a writer, loading or page
     * error it logs and returns with outputPath left as it was; handleResult treats a null
     * outputPath as failure. outputPath is set only after every picture is added.
     */
    private static void createPdf(PdfJob job) throws PDFException {
        ensureCacheDir();
        String path = CACHE_DIR + "/" + job.fileName;
        Document document = new Document();
        try {
            PdfWriter.getInstance(document, new FileOutputStream(path));
        } catch (FileNotFoundException | DocumentException e) {
            Logger.error(TAG, e);
            return;
        }

        // Set before open so the first page gets this size.
        document.setPageSize(selectedPageSize.size);
        document.open();
        if(job.images == null) {
            Logger.debug(TAG, "create resources:" + job.imagePaths.length);
            List<Image> sources = new ArrayList<>();
            try {
                for (String imagePath : job.imagePaths) {
                    // Null or missing paths are skipped, so a job can get fewer pages than paths,
                    // or none.
                    if (imagePath != null && new File(imagePath).exists()) {
                        Image image = Image.getInstance(imagePath);
                        // Converts degrees to radians and turns non-zero values back the other way,
                        // as EXIF counts clockwise and PDF counter-clockwise. For example, 90°
                        // gives 2π - π/2 = 3π/2 and 180° gives π.
                        float initRotation = (float) ((BitmapUtils.getRotationDegree(imagePath) / 180.0f) * Math.PI);
                        if (initRotation != 0)
                            initRotation = (float) (2 * Math.PI - initRotation);
                        image.setInitialRotation(initRotation);
                        sources.add(image);
                    }
                }
                // Stored on the job, so a repeated createPdf for it reuses the loaded images.
                job.images = sources.toArray(new Image[sources.size()]);
            } catch (IOException | DocumentException e) {
                Logger.error(TAG, e);
                return;
            }
        }
        // Without a single image there is no page, and closing an empty document throws.
        if (job.images.length == 0) {
            PDFException e = new PDFException();
            e.detail = job;
            throw e;
        }
        if(job.images != null) {
            try {
                for (Image image : job.images) {
                    document.newPage();
                    // Fits the image within the page less both margins on each axis, keeping the
                    // aspect ratio. Example: A4 is 595 x 842 points, and Narrow's 12.7mm is 36
                    // points a side, leaving 523 x 770. A 1000 x 2000 picture therefore scales by
                    // 0.385 to 385 x 770.
                    image.scaleToFit(selectedPageSize.size.getWidth() - mmToPoints(selectedMargin.horizontal) * 2,
                            selectedPageSize.size.getHeight() - mmToPoints(selectedMargin.vertical) * 2);
                    // Centres the image on the whole page, so margins limit only its size; the
                    // example lands at (105, 36).
                    image.setAbsolutePosition((selectedPageSize.size.getWidth() - image.getScaledWidth()) / 2,
                            (selectedPageSize.size.getHeight() - image.getScaledHeight()) / 2);
                    document.add(image);
                }
                job.outputPath = path;
            } catch (DocumentException e) {
                Logger.error(TAG, e);
                return;
            }
        }
        // Closing writes out the finished file.
        document.close();
    }

    private static float mmToPoints(float milimeters) {
        // 72 points per inch over 25.4 mm per inch: 25.4mm gives 72 points and 12.7mm gives 36.
        return milimeters * 72 / 25.4f;
    }

    public static float pointsToMm(float points) {
        // 2.8346457 is 72 / 25.4, the inverse of mmToPoints; 595 points give about 209.9mm.
        return points / 2.8346457f;
    }

    private static void ensureCacheDir() {
        File file = new File(CACHE_DIR);
        // mkdir makes only the last folder, so its parent must already exist.
        if(!file.exists())
            file.mkdir();
    }

    /**
     * html is the path of an HTML file, not markup, and the method returns null when that file is
     * missing. An existing output of the same name is returned as it is, unconverted, so pdfName
     * acts as a cache key. If createNewFile returns false because the file appeared meanwhile, the
     * path is still returned without converting.
     */
    public static String convertHtmlToPdf(String html, String pdfName) {
        try {
            ensureCacheDir();
            File source = new File(html);
            if(!source.exists())
                return null;

            File file = new File(CACHE_DIR, pdfName);
            if(!file.exists()) {
                if(file.createNewFile()) {
                    ConverterProperties properties = new ConverterProperties();
                    // Registers the standard PDF fonts, the fonts shipped with the converter and
                    // the system fonts.
                    properties.setFontProvider(new DefaultFontProvider(true, true, true));
                    // Relative images and stylesheets in the HTML resolve against the HTML file's
                    // own folder.
                    properties.setBaseUri("file:///" + source.getParent());
                    try (FileInputStream input = new FileInputStream(source)) {
                        HtmlConverter.convertToPdf(input,
                                new FileOutputStream(file),
                                properties);
                    } catch (Throwable e) {
                        // Only a finished conversion keeps the file that later calls return.
                        file.delete();
                        throw e;
                    }
                }
            }
            return file.getAbsolutePath();
        } catch (Throwable e) {
            // Passes any failure on unchecked, so callers see the original IOException or other
            // throwable without a throws clause.
            throw sneakyThrow(e);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so this rethrows the original object unchanged. T is inferred
        // as RuntimeException at the call site, so nothing checked has to be declared.
        throw (T) thrown;
    }
}
