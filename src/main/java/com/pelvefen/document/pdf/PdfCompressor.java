/*
 * Builds up to three PdfJob variants of the same picture list on an io thread: the original files,
 * a medium-quality set and a low-quality set, each labeled with its total file size. Re-encoded
 * pictures are cached under the MD5 of the source file through CompressedImageCache and are reused
 * across runs. A static volatile flag, set by compress and cleared by cancel, is checked between
 * pictures and between variants. The outcome reaches the pages callback or the result callback on
 * the Android main thread.
 */
package com.pelvefen.document.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.pelvefen.document.flavor.BuildFlavor;
import com.pelvefen.document.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class PdfCompressor {

    /**
     * Set to true at the start of every compress call and to false by cancel. It is volatile so
     * the io worker sees a cancel made on another thread, and it is shared by all runs at once.
     */
    private static volatile boolean running;

    public static void compress(final List<String> imagePaths,
                                final String fileName,
                                final PdfCallbacks.PagesCallback pagesCallback,
                                final PdfCallbacks.ResultCallback resultCallback) {
        running = true;

        // Folders are made on the calling thread before any worker writes cache files into them.
        CompressedImageCache.ensureDirectories();
        // Filled only on the worker thread, then read in onComplete on the main thread after the
        // emitter completes.
        final List<PdfJob> pdfJobs = new ArrayList<>();

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) {
                try {
                    // The big job uses the original paths unchanged, with no recompression.
                    PdfJob bigJob = new PdfJob(imagePaths, fileName, resultCallback);
                    long totalSize = totalSize(imagePaths);
                    bigJob.note = formatSize(totalSize);
                    bigJob.tag = "big";
                    pdfJobs.add(bigJob);

                    if (running) {
                        // Type 0 gives the medium variant at JPEG quality 50.
                        PdfJob midJob = compressVariant(imagePaths, 0, fileName, resultCallback);
                        if (midJob != null) {
                            midJob.tag = "mid";
                            pdfJobs.add(midJob);
                        }
                    }

                    if (running) {
                        // Type 1 gives the small variant at quality 10.
                        PdfJob slimJob = compressVariant(imagePaths, 1, fileName, resultCallback);
                        if (slimJob != null) {
                            slimJob.tag = "small";
                            pdfJobs.add(slimJob);
                        }
                    }
                    // The emitted value is ignored, and onComplete carries the outcome.
                    e.onNext(1);
                    e.onComplete();
                } catch (Exception e1) {
                    // An exception here is logged, and neither onComplete nor onError is emitted,
                    // so neither callback is called.
                    Logger.error("PDFCompress", e1);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe (new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer value) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        // Fires only with all three jobs. A failed variant (null) reports a
                        // failure instead; a cancel reports nothing.
                        if (running && pdfJobs.size() == 3) {
                            pagesCallback.onPagesReady(pdfJobs);
                        } else if (running) {
                            resultCallback.onFinished(false, null);
                        }
                    }
                });
    }

    /**
     * Clears the shared flag. Work in progress stops at its next check, and onComplete then calls
     * neither callback.
     */
    public static void cancel() {
        running = false;
    }

    /**
     * For each source path, hashes the file and reuses the cached copy for that hash and type, or
     * else compresses a new one. A cancel in the middle of the loop breaks out and builds a job
     * from the pictures done so far. Any exception, such as a picture that cannot be decoded,
     * returns null, so compress reports failure.
     */
    private static PdfJob compressVariant(List<String> orignalPaths,
                                          int type,
                                          String fileName,
                                          PdfCallbacks.ResultCallback resultCallback) {
        PdfJob pdfJob = null;
        try {
            List<String> imagePaths = new ArrayList<>();
            for (String originalPath : orignalPaths) {
                if (!running) {
                    break;
                }
                File file = new File(originalPath);

                // Equal content gives an equal hash, so a picture that appears twice, or again in
                // a later run, is compressed once per type.
                String md5 = computeMd5(file);
                String cachedPath = CompressedImageCache.getCachedPath(md5, type);
                if (cachedPath != null) {
                    // 复用cache图像
                    imagePaths.add(cachedPath);
                } else {
                    imagePaths.add(compressImage(originalPath, type, md5));
                }
            }
            pdfJob = new PdfJob(imagePaths, fileName, resultCallback);
            long totalSize = totalSize(imagePaths);
            pdfJob.note = formatSize(totalSize);
        } catch (Exception e) {
            Logger.error("PDFCompress", e);
            return null;
        }
        return pdfJob;
    }

    /**
     * Decodes the source and writes it as a JPEG into the cache path, at quality 50 for type 0 and
     * 10 otherwise. It then copies the EXIF orientation from the source to the copy, because a
     * Bitmap carries no EXIF data. Returns the cache path, or null if an IOException occurs.
     */
    private static String compressImage(String originalPath, int type, String md5) {

        Bitmap targetBitmap;
        try {
            // A full-size decode may run out of memory. The retry uses inSampleSize 2, which
            // halves width and height, so it keeps about a quarter of the pixels.
            targetBitmap = BitmapFactory.decodeFile(originalPath);
        } catch (OutOfMemoryError e) {
            Logger.error("PDFCompress", e);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 2;
            options.inPurgeable = true;
            options.inInputShareable = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // oom缓存图片压缩为原来一半
            targetBitmap = BitmapFactory.decodeFile(originalPath, options);
        }
        if (targetBitmap == null) {
            // An unreadable picture fails its variant before any cache file is made for it.
            throw new IllegalStateException(originalPath + " cannot be decoded");
        }
        String cachePath = CompressedImageCache.buildPath(md5, type);
        File cacheFile = new File(cachePath);

        int quality = 0;
        if (type == 0) {
            quality = 50;
        } else {
            quality = 10;
        }

        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            try (FileOutputStream fos = new FileOutputStream(cacheFile)) {
                targetBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
            }

            // Recycled only after the JPEG is fully written; the bitmap is not used after this
            // point.
            targetBitmap.recycle();

            // 拷贝设置方向
            ExifInterface originalExifInterface = new ExifInterface(originalPath);
            // This is -1 when the source has no orientation tag, and the copy then gets the string
            // "-1".
            int orientation = originalExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            ExifInterface targetExifInterface = new ExifInterface(cacheFile.getPath());
            targetExifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            targetExifInterface.saveAttributes();
            return cacheFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("PDFCompress", e);
        }
        return null;
    }

    /**
     * Sums the sizes of non-empty paths. An exception stops the loop, but finally still returns
     * the partial total: files of 100 and 200 bytes followed by a failing third give 300.
     */
    private static long totalSize(List<String> imagePaths) {
        long size = 0;
        try {
            for (String imagePath : imagePaths) {
                if (TextUtils.isEmpty(imagePath)) {
                    continue;
                }
                size += fileSizeOf(imagePath);
            }
        } catch (Exception e) {
            Logger.error("PDFCompress", e);
        } finally {
            return size;
        }
    }

    private static long fileSizeOf(String file) throws Exception {
        if (TextUtils.isEmpty(file)) {
            return 0;
        }
        return fileSizeOf(new File(file));
    }

    /**
     * A missing file throws on internal builds and counts as 0 otherwise. The size is read as
     * available() on a newly opened stream, which is closed in finally.
     */
    private static long fileSizeOf(File file) throws Exception {
        FileInputStream fis = null;
        try {
            if (!file.exists()) {
                if (BuildFlavor.isInternalBuild()) {
                    throw new Exception(file.getPath() + " file no exist");
                } else {
                    return 0;
                }
            }
            fis = new FileInputStream(file);
            return fis.available();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Picks the unit by steps of 1024. For example, 1536 is below 1048576, so it becomes 1536 /
     * 1024 = 1.5 and prints "1.50KB". Zero returns "0B" early, so every other value is at least 1
     * in its unit.
     */
    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size == 0) {
            return "0B";
        }
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Streams the file through MD5 in 1 KB reads and returns 32 lowercase hex characters. A path
     * that is not a regular file, or a read error, returns null.
     */
    private static String computeMd5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            Logger.error("PDFCompress", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return toHex(digest.digest());
    }

    /**
     * Masks each byte with 0xFF to make it unsigned and pads it to two digits. For example, byte
     * -1 gives "ff", and byte 10 gives "a", padded to "0a".
     */
    private static String toHex(byte[] b) {
        if (b != null && b.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < b.length; i++) {
                String hex = Integer.toHexString(b[i] & 0xFF);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            return sb.toString();
        } else {
            return null;
        }
    }
}
