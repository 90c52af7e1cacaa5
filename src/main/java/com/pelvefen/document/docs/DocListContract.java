package com.pelvefen.document.docs;

import com.pelvefen.document.base.Callback;
import com.pelvefen.document.comom.Doc;

import java.util.List;

/**
 * Contract between the document list screen and its presenter. The presenter hands itself to the
 * view through setPresenter.
 */
public interface DocListContract {
    interface View extends Callback<Presenter>{
        void showDocs(List<Doc> docList);
        void onDocsDeleted(List<Doc> docList);
    }
    interface Presenter{
        void loadDocs();
        void loadChildren(Doc doc);
        void sortDocs(List<Doc> docList);
        void deleteDocs(boolean batch,List<Doc> docs);
    }
}
