/*
 * Shows albums as a three-column photo grid. On the first resume it attaches the presenter, which
 * answers through showAlbums: each folder's photos are rebuilt, the first folder is shown, and the
 * folder names go to an AlbumSelectActivity host for its spinner; showAlbumAt then switches
 * folders by index. When onAlbumSaved receives documents, it opens the first one in
 * DocChildrenActivity if the screen was opened from the main screen, then finishes the host; with
 * no documents it shows a failure toast. onDetach unbinds the views and detaches the presenter.
 */
package com.pelvefen.document.album;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvefen.document.R;
import com.pelvefen.document.base.BaseFragment;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.docs.DocChildrenActivity;
import com.pelvefen.document.system.LeIntent;
import com.pelvefen.document.ui.AlbumSelectActivity;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter receives the presenter when it is created, so setPresenter must run before onViewCreated
 * for photo clicks to reach the presenter.
 */
public class AlbumFragment extends BaseFragment implements AlbumContract.View2 {
    @BindView(R.id.album_gallery)
    RecyclerView recyclerView;
    AlbumAdapter adapter;

    private boolean fromMain ;
    AlbumContract.Presenter presenter;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_album, container, false);
        unbinder = ButterKnife.bind(this, v);
        // With no arguments, or no such key, fromMain is false.
        fromMain = (getArguments()!=null)&&getArguments().getBoolean("orgin_from_main");
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initGallery();
    }



    private void initGallery() {
        if(recyclerView==null) {
            Logger.warn(TAG, "initGallery: recyclerView is null.Ignore it.");
            return;
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL ,false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with an empty album; showAlbums fills it later.
        adapter = new AlbumAdapter(presenter, null);
        recyclerView.setAdapter(adapter);
    }

    private void showAlbum(AlbumFolder album){
        if(recyclerView==null) {
            Logger.warn(TAG, "showGalerry: recyclerView is null.Ignore it.");
            return;
        }
        if(adapter==null) {
            Logger.warn(TAG, "showGalerry: adapter is null.Ignore it.");
            return;
        }
        adapter.setAlbum(album);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded once: a reload would rebuild the photos and drop the selection shown.
        if (albums == null) {
            loadAlbums();
        }
    }

    public void loadAlbums() {
        // Loading is driven by the presenter, whose showAlbums call fills albums.
        presenter.attach(getContext(), this);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAlbumSaved(ArrayList<Doc> docs) {
        Logger.debug(TAG,"Album is saved:"+(docs==null||docs.size()<1));
        // Null or empty docs count as a failed save.
        if(docs!=null&&docs.size()>=1) {
            if (fromMain) {
                //从主页打开时,直接进入子目录
                LeIntent intent = new LeIntent(getActivity(), DocChildrenActivity.class);
                intent.putExtra("doc", docs.get(0));
                startActivity(intent);
            }
            // The host is finished whether or not a document was opened.
            finishHostActivity();

        } else {
            ToastUtils.showLongToast(getActivity(), R.string.save_fail);
        }
    }

    public void showAlbumAt(int index) {
        // The index matches the spinner position because the names and albums were built in the
        // same order in showAlbums.
        showAlbum(albums.get(index));
    }

    List<AlbumFolder> albums;
    @Override
    public void showAlbums(List<AlbumFolder> albums) {
        this.albums = albums;
        List<String> names = new ArrayList<>();
        for(AlbumFolder album: albums) {
            // Rebuilding replaces the AlbumImage objects, so any earlier selection flags are lost.
            album.refreshPhotos();
            names.add(album.name);
        }
        if(this.albums.size()>0) {
            showAlbum(this.albums.get(0));
            FragmentActivity activity = getActivity();
            if (activity instanceof AlbumSelectActivity) {
                ((AlbumSelectActivity)activity).onSpinnerItems(names.toArray(new String[0]));
            }
        } else {
            // An empty list clears the grid, and the spinner is not updated.
            showAlbum(null);
        }
    }

    @Override
    public void setPresenter(AlbumContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unbinding here clears recyclerView, so showAlbum's null check skips any later call.
        unbinder.unbind();
        presenter.detach();
    }
}
