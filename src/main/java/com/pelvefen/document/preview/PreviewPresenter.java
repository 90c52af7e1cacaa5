/*
 * Cleans up documents a preview was shown for. Unless the options keep records, it deletes them
 * from the database in one transaction, and in mode 0 it also deletes their image files on the io
 * scheduler. The presenter registers itself with its view as soon as it is built.
 */
package com.pelvefen.document.preview;

import android.text.TextUtils;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.greenrobot.greendao.DaoException;

public class PreviewPresenter implements PreviewContract.Presenter {
    private final String TAG = getClass().getSimpleName();
    private final PreviewContract.View2 view;

    public PreviewPresenter(PreviewContract.View2 view) {
        this.view = view;
        view.setPresenter(this);
    }

    /**
     * Does nothing for a null or empty list. A database error is only logged and does not stop the
     * file deletion. options must be non-null whenever docs has entries.
     */
    public void processDocs(ArrayList<Doc> docs, final PreviewOptions options) {
        if (docs != null && docs.size() > 0) {
            if (!options.keepRecords) {
                try {
                    LeApplication.getInstance().getDaoSession().getDocDao().deleteInTx(docs);
                } catch (DaoException e) {
                    Logger.error(TAG, "db do not contains this data", e); //ignore it
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }

            if (options.mode == 0) {
                // File deletion runs on an io thread, so this method returns before the files are
                // gone.
                Observable.create((ObservableOnSubscribe<Object>) emitter -> deleteDocFiles(docs, emitter))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> ignoreResult(o));
            }
        }
    }

    /**
     * Collects each non-null doc's originPath, cropPath and tempPath, skipping null or empty ones,
     * and deletes them in one call. A doc with only originPath and cropPath set adds two paths.
     * Nothing is emitted.
     */
    private static void deleteDocFiles(ArrayList<Doc> docs, ObservableEmitter<Object> emitter) {
        ArrayList<String> caches = new ArrayList<>();
        for (Doc doc : docs) {
            if (doc != null) {
                if (!TextUtils.isEmpty(doc.originPath))
                    caches.add(doc.originPath);
                if (!TextUtils.isEmpty(doc.cropPath))
                    caches.add(doc.cropPath);
                if (!TextUtils.isEmpty(doc.tempPath))
                    caches.add(doc.tempPath);
            }
        }

        if (caches.size() > 0)
            FileUtil.deleteFiles(caches);
    }

    private static void ignoreResult(Object o) {

    }
}
