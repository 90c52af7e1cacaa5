/*
 * Loads documents from the DAO, drops entries whose original file is missing, and pushes the
 * result to the view. It also loads the children that share a parent's creation time, deletes
 * documents either as entities or as creation-time groups, and stores a manual order by rewriting
 * positions. Each public call builds its own Observable, so the calls share no state beyond the
 * view and the log tag. loadDocs and loadChildren both end in view.showDocs, and deletions end in
 * view.onDocsDeleted.
 */
package com.pelvefen.document.docs;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.comom.DocList;
import com.pelvefen.document.db.DocDao;
import com.pelvefen.document.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Every database and file check runs on Schedulers.io(), and results reach the view on the main
 * thread.
 */
public class DocListPresenter implements DocListContract.Presenter {
    private String tag = getClass().getSimpleName();
    private final DocListContract.View view;

    /**
     * The view field is assigned before setPresenter, so any call the view makes back during
     * registration already has a target.
     */
    public DocListPresenter(DocListContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadDocs() {
        // fetchDocs fills the emitter synchronously, emitting one list and then completing.
        Observable.create((ObservableOnSubscribe<ArrayList<Doc>>) this::fetchDocs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showDocs);
    }

    private void fetchDocs(ObservableEmitter<ArrayList<Doc>> emitter) {
        // Ordering by creation time and then position, both descending, gives the newest group
        // first and, within a group, the highest position first. This matches the positions that
        // sortDocs writes.
        List<Doc> docList = LeApplication.getInstance().getDaoSession().getDocDao()
                .queryBuilder().
                        orderDesc(DocDao.Properties.createTimeProperty, DocDao.Properties.positionProperty).list();

        Logger.log(tag, "doc size:" + docList.size());
        DocList myList = new DocList();
        for (Doc doc : docList) {
            if (doc == null) {
                continue;
            }
            // A document whose original file is gone from storage is skipped, so it never reaches
            // the view, though its database row stays.
            File file = new File(doc.getOriginPath());
            if (!file.exists()) {
                continue;
            }
            myList.addOrMerge(doc);
        }
        // Re-sorting after the merge orders the final list newest first by creation time.
        Collections.sort(myList, DocListPresenter::compareByTime);
        emitter.onNext(myList);
        emitter.onComplete();
    }

    /**
     * The arguments are swapped in Long.compare to get descending order: createTime 9 against 5
     * returns a negative value, so the 9 entry sorts ahead. A null on either side returns 0,
     * leaving that pair's order to the sort.
     */
    private static int compareByTime(Doc doc1, Doc doc2) {
        if (doc1 == null || doc2 == null) {
            return 0;
        }
        // 按时间降序，最新的排前面
        return Long.compare(doc2.createTime, doc1.createTime);
    }

    private void showDocs(ArrayList<Doc> docList) {
        view.showDocs(docList);
    }

    @Override
    public void loadChildren(Doc parent) {
        // Children are fetched off the main thread, and the anonymous consumer's own showDocs only
        // forwards them to the view.
        Observable.create((ObservableOnSubscribe<ArrayList<Doc>>) emitter -> fetchChildren(parent, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ArrayList<Doc>>() {
                    @Override
                    public void accept(ArrayList<Doc> children) {
                        showDocs(children);
                    }

                    public void showDocs(ArrayList<Doc> docList) {
                        view.showDocs(docList);

                    }
                });
    }

    /**
     * 获取指定的Doc的孩子们，并把原始文件不存在的清除掉
     */
    private void fetchChildren(Doc parent, ObservableEmitter<ArrayList<Doc>> emitter) {
        // Children are all rows whose createTime equals the parent's, highest position first, so a
        // stored parent row matches too.
        List<Doc> children = LeApplication.getInstance().getDaoSession().getDocDao().queryBuilder().where(DocDao.Properties.createTimeProperty.eq(parent.createTime)).orderDesc(DocDao.Properties.positionProperty).list();
        ArrayList<Doc> childList;
        // The query result is reused when it is already an ArrayList and copied otherwise, so the
        // emitter gets an ArrayList that supports iterator removal.
        if (children instanceof ArrayList) {
            childList = (ArrayList<Doc>) children;
        } else {
            childList = new ArrayList<>(children);
        }
        Logger.log(tag, "load children");
        // Removal goes through the iterator so the list can shrink inside the loop without a
        // ConcurrentModificationException.
        for (Iterator<Doc> iterator = childList.iterator(); iterator.hasNext(); ) {
            Doc doc = iterator.next();
            Logger.log(tag, "position=" + doc.getPosition());
            File file = new File(doc.originPath);
            if (!file.exists()) {
                Logger.log(tag, " file not exists ,remove it ");
                iterator.remove();
            }
        }
        emitter.onNext(childList);
        emitter.onComplete();
    }

    @Override
    public void deleteDocs(boolean batch, List<Doc> docs) {
        Logger.log(tag, "Deleting docs");
        // A null or empty list returns before any work, so the view gets no onDocsDeleted call.
        if (docs == null || docs.isEmpty()) {
            return;
        }
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> deleteFromDb(batch, docs, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> notifyDeleted(docs, integer));
    }

    /**
     * In batch mode only the given entities are deleted, in one transaction. Otherwise every row
     * sharing each document's createTime is deleted, which removes a whole group per entry. The
     * emitted count is always docs.size(), not the number of rows removed.
     */
    private static void deleteFromDb(boolean batch, List<Doc> docs, ObservableEmitter<Integer> emitter) {
        DocDao docDao = LeApplication.getInstance().getDaoSession().getDocDao();
        if (batch) {
            docDao.deleteInTx(docs);
        } else {
            for (Doc doc : docs) {
                docDao.queryBuilder()
                        .where(DocDao.Properties.createTimeProperty.eq(doc.getCreateTime()))
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }
        }
        //callback
        emitter.onNext(docs.size());
        emitter.onComplete();
    }

    /**
     * The count is ignored; the view receives the same list that was passed to deleteDocs.
     */
    private void notifyDeleted(List<Doc> docs, Integer integer) {
        view.onDocsDeleted(docs);
    }

    @Override
    public void sortDocs(List<Doc> docs) {
        if (docs == null || docs.isEmpty()) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                Logger.log(tag, "before sort docs");
                for (Doc doc : docs) {
                    Logger.log(tag, "position=" + doc.getPosition());
                }
                // Writes position in descending steps in list order, so reloading (position
                // desc) keeps this order. Example: 3 docs get 3, 2, 1. Null entries are
                // skipped and use no step.
                long position = docs.size();
                for (Doc doc : docs) {
                    if (doc == null) {
                        continue;
                    }
                    doc.setPosition(position);
                    position--;
                }
                // All position changes are written in one transaction after the loop, so the rows
                // are updated together.
                LeApplication.getInstance().getDaoSession().getDocDao().updateInTx(docs);
                Logger.log(tag, "after sort docs");
                for (Doc doc : docs) {
                    Logger.log(tag, "position=" + doc.getPosition());
                }
                emitter.onNext(docs.size());
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> onSortFinished(integer));

    }

    /**
     * Completion is only logged; nothing here refreshes the view.
     */
    private void onSortFinished(Integer integer) {
        Logger.log(tag, "sort docs finished.");
    }
}
