/*
 * Drives the photo-album screen. It loads image folders from the device media store on a
 * background thread, keeps the user's selection of images in the order they were picked, and turns
 * chosen images into saved documents. attach sets the active flag and queries folders off the main
 * thread. It hands the folders to the callback only while still active, and detach clears that
 * flag. select and unselect change each image's selected flag and 1-based selectOrder, then
 * refresh the view. saveAsDocuments decodes or filters each image, writes a crop file, inserts all
 * documents in one database transaction and reports them to the view on the main thread.
 */
package com.pelvefen.document.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lowagie.text.PageSize;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.filter.FilterManager;
import com.pelvefen.document.util.BitmapUtils;
import com.pelvefen.document.util.DateUtils;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumPresenter implements AlbumContract.Presenter {
    private final String TAG = getClass().getSimpleName();
    private final AlbumContract.View2 view;
    private ImageFileFilter imageFilter = new ImageFileFilter();
    /**
     * Selected images in the order they were picked; an image's selectOrder is its 1-based index
     * in this list.
     */
    private List<AlbumImage> selectedItems;
    /**
     * Set by attach and cleared by detach; album results that arrive while this is false are
     * dropped.
     */
    private boolean active = false;

    public AlbumPresenter(AlbumContract.View2 view) {
        this.view = view;
        // Registers this presenter with the view before any other call can reach it.
        view.setPresenter(this);
        selectedItems = new ArrayList<>();
    }

    @Override
    public void detach() {
        active = false;
    }

    @Override
    public void select(AlbumImage image) {
        image.selected = true;
        selectedItems.add(image);
        // The order is read after the add, so the first pick gets 1, the second 2, and so on.
        image.selectOrder = selectedItems.size();
        view.notifyDataChanged();
    }

    @Override
    public void unselect(AlbumImage image) {
        // Walks the list once: nothing changes before the match, and after the match is removed
        // every later item is renumbered to its new 1-based index. Example: A, B, C with orders 1,
        // 2, 3; unselecting B removes it, i steps back, and C, now at index 1, gets order 2.
        boolean found = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (!found) {
                if (selectedItems.get(i).path.equals(image.path)) {
                    image.selected = false;
                    image.selectOrder = 0;
                    // Removes the passed object itself, while the match above compares paths.
                    selectedItems.remove(image);
                    // Stepping back keeps the element that slid into slot i from being skipped.
                    i--;
                    found = true;
                }
            } else {
                selectedItems.get(i).selectOrder = i + 1;
            }
        }
        view.notifyDataChanged();
    }

    public List<AlbumImage> getSelectedItems() {
        // Collections.copy needs a destination at least as long as the source, so the new list is
        // first padded with nulls to the same size. The result is a separate list the caller can
        // change without touching the selection.
        List<AlbumImage> images = new ArrayList<>(selectedItems.size());
        Collections.addAll(images, new AlbumImage[selectedItems.size()]);
        Collections.copy(images, selectedItems);
        return images;
    }

    public void saveAsDocuments(final List<AlbumImage> images, final Doc template, final boolean autoFilter) {
        Observable.create(new ObservableOnSubscribe<ArrayList<Doc>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<Doc>> emitter) {
                // With no images the stream only completes, so onAlbumSaved is not called.
                if (images == null || images.size() < 1) {
                    emitter.onComplete();
                    return;
                }

                ArrayList<Doc> docs = new ArrayList<>();
                long now = System.currentTimeMillis();
                // Every document made without a template shares this date-based folder name and
                // creation time, which groups one save into one folder.
                String folderName = DateUtils.formatDate(now);
                // Positions count down from now plus the image count, so earlier images get higher
                // positions. Example: now 1000 and three images give 1003, 1002 and 1001. A
                // position is used up even when that image's bitmap later fails to load.
                long currentTime = System.currentTimeMillis() + images.size();
                for (AlbumImage p : images) {
                    if (TextUtils.isEmpty(p.path)) {
                        continue;
                    }
                    Doc doc = new Doc();
                    doc.originPath = p.path;
                    // A template places the new pages in an existing document's folder and reuses
                    // its creation time.
                    if (template == null) {
                        doc.createTime = now;
                        doc.folderName = "doc " + folderName;
                    } else {
                        doc.createTime = template.createTime;
                        doc.folderName = template.folderName;
                    }
                    doc.setPosition(currentTime--);

                    Logger.d(TAG, "autoFilter:" + autoFilter);
                    Bitmap bitmap;
                    if (autoFilter) {
                        long cost = System.currentTimeMillis();
                        bitmap = FilterManager.autoFilter(LeApplication.getInstance(), doc.originPath);
                        cost = System.currentTimeMillis() - cost;
                        Logger.d(TAG, "autoFilter each:" + cost);
                    } else {
                        // Without filtering, the image is decoded with the width of an A3 page as
                        // the size argument.
                        bitmap = BitmapUtils.decodeBitmap(doc.originPath, (int) PageSize.A3.getRight());
                    }
                    // Images that fail to decode or filter are skipped and produce no document.
                    if (bitmap == null) {
                        continue;
                    }

                    // The running document count is appended so that files created in the same
                    // millisecond still get distinct names.
                    File bitmapFile = new File(FileUtil.getCropDir(), "crop_" + System.currentTimeMillis() + "_" + docs.size());

                    // The source's rotation is applied before saving, so the crop file is upright;
                    // both bitmaps are recycled once written.
                    int rotation = BitmapUtils.getRotation(doc.originPath);
                    Bitmap rotatedBitmap = null;
                    if (rotation != 0) {
                        rotatedBitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                    }
                    FileUtil.saveBitmap(bitmapFile, rotatedBitmap == null ? bitmap : rotatedBitmap);
                    bitmap.recycle();
                    if (rotatedBitmap != null) {
                        rotatedBitmap.recycle();
                    }

                    // cropPath stays unset if the save left no file, but the document is still
                    // stored.
                    if (bitmapFile.exists()) {
                        Logger.d(TAG, "file exists");
                        doc.cropPath = bitmapFile.getAbsolutePath();
                    }

                    docs.add(doc);
                }

                // All documents are written in a single transaction before they are emitted to the
                // view.
                LeApplication.getInstance().getDaoSession().getDocDao().insertInTx(docs);
                emitter.onNext(docs);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Doc>>() {
                    @Override
                    public void accept(ArrayList<Doc> docs) {
                        notifyView(docs);
                    }

                    public void notifyView(ArrayList<Doc> docs) {
                        view.onAlbumSaved(docs);
                    }
                });
    }

    // 加载所有相册
    @Override
    public void attach(final Context context, final AlbumContract.View2 callback) {
        active = true;
        Observable.create(new ObservableOnSubscribe<List<AlbumFolder>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AlbumFolder>> emitter) {
                List<AlbumFolder> albums = queryAlbums(context);
                emitter.onNext(albums);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<AlbumFolder>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<AlbumFolder> albumFolders) {
                        // Results are dropped after detach, or when no callback was given.
                        if (active && null != callback) {
                            callback.showAlbums(albumFolders);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds one folder entry for each distinct parent directory of images in the media store,
     * with file names sorted newest first. Rows arrive sorted by date taken, newest first, so
     * folders are ordered by their most recent image. The one exception is a folder named Camera,
     * in any letter case, which is moved to the front.
     */
    private List<AlbumFolder> queryAlbums(Context context) {
        List<AlbumFolder> result = new ArrayList<AlbumFolder>();

        // 搜索相冊文件夾
        Uri localUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // Only the JPEG, PNG, JPG and BMP mime types are matched.
        Cursor cursor = cr.query(localUri, null, "mime_type=? or mime_type=? or mime_type=? or mime_type=?", new String[]{"image/jpeg", "image/png", "image/jpg", "image/bmp"}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        List<String> foldNames = new ArrayList<>();
        if (cursor == null) {
            return result;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File parentFile = new File(path).getParentFile();
            if (parentFile == null) {
                continue;
            }
            String fold = parentFile.getAbsolutePath();
            String foldName = parentFile.getName();
            // Folders are identified by absolute path, so two folders with the same name in
            // different places stay separate.
            if (foldNames.contains(fold)) {
                continue;
            }
            // The path is recorded before listing, so a folder that cannot be listed is not tried
            // again for later rows.
            foldNames.add(fold);

            AlbumFolder albumFolder = new AlbumFolder(foldName, fold);
            // listFiles returns null when the directory cannot be read, and such folders are left
            // out of the result.
            File[] files = parentFile.listFiles(imageFilter);
            if (files == null) {
                continue;
            }

            // 按修改日期排序
            List<File> fileList = new ArrayList<>(files.length);
            Collections.addAll(fileList, files);
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    return compareFiles(o1, o2);
                }

                public int compareFiles(File file1, File file2) {
                    // Missing, unreadable or non-regular files compare as equal to anything.
                    if (file1 == null || file2 == null) {
                        return 0;
                    }
                    if (!file1.exists() || !file2.exists()) {
                        return 0;
                    }
                    if (!file1.canRead() || !file2.canRead()) {
                        return 0;
                    }
                    if (!file1.isFile() || !file2.isFile()) {
                        return 0;
                    }
                    long modifiedTime1 = file1.lastModified();
                    long modifiedTime2 = file2.lastModified();
                    if (modifiedTime1 == modifiedTime2) {
                        return 0;
                    }
                    // Newer files sort first. Example: file1 modified at 100 and file2 at 200
                    // gives 1, which places file2 ahead.
                    return modifiedTime2 > modifiedTime1 ? 1 : -1;
                }
            });

            List<String> fileNames = new ArrayList<>();
            for (File f : fileList) {
                fileNames.add(f.getName());
            }
            albumFolder.fileNames.addAll(fileNames);

            // Inserting at index 0 puts the camera folder first regardless of its date order.
            if (albumFolder.name.equalsIgnoreCase("Camera")) {
                result.add(0, albumFolder);
            } else {
                result.add(albumFolder);
            }
        }
        cursor.close();
        return result;
    }
}
