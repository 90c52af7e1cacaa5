/*
 * Defines the contract between the album screen and its presenter: the presenter is attached with
 * a context and a view and later detached, receives select and unselect for each photo, and
 * answers through showAlbums, notifyDataChanged and onAlbumSaved.
 */
package com.pelvefen.document.album;

import android.content.Context;

import com.pelvefen.document.base.Callback;
import com.pelvefen.document.comom.Doc;

import java.util.ArrayList;
import java.util.List;

public interface AlbumContract {
    /**
     * Through the Callback<Presenter> it inherits, the view receives its presenter via setPresenter.
     */
    interface View2 extends Callback<AlbumContract.Presenter> {
        void showAlbums(List<AlbumFolder> albums);

        void notifyDataChanged();

        void onAlbumSaved(ArrayList<Doc> docs);
    }

    interface Presenter {
        void attach(Context context, View2 view);

        void detach();

        void select(AlbumImage photo);

        void unselect(AlbumImage photo);
    }
}
