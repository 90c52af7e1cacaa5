package com.pelvefen.document.ui;

import android.os.Bundle;
import android.view.View;

import com.pelvefen.document.R;
import com.pelvefen.document.album.AlbumFragment;
import com.pelvefen.document.album.AlbumPresenter;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.comom.Doc;

/**
 * Picks photos from the device's albums and saves them as pages, with the auto filter: into a new
 * folder when opened from the home screen ("orgin_from_main"), else into the folder given as
 * "doc". The title is a spinner of the album names that switches the album shown.
 */
public class AlbumSelectActivity extends BaseActivity implements View.OnClickListener {
    private AlbumFragment albumFragment;
    private AlbumPresenter presenter;
    private Doc doc;
    private int doneButtonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        boolean fromMain = getIntent().getBooleanExtra("orgin_from_main", false);
        if (!fromMain) {
            doc = getIntent().getParcelableExtra("doc");
        }
        addTitleAction(R.drawable.abc_ic_back, this);
        doneButtonId = addTitleButton(R.drawable.selector_ic_ok, this);
        setTitle("");

        albumFragment = (AlbumFragment) getSupportFragmentManager().findFragmentById(R.id.album_content);
        if (albumFragment == null) {
            albumFragment = new AlbumFragment();
            // The fragment reads the flag from its arguments.
            Bundle args = new Bundle();
            args.putBoolean("orgin_from_main", fromMain);
            albumFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.album_content, albumFragment).commit();
        }
        // Made before the fragment's view, whose adapter takes the presenter.
        presenter = new AlbumPresenter(albumFragment);
    }

    /**
     * The album names, in the order showAlbumAt takes; the first album is shown.
     */
    public void onSpinnerItems(String[] names) {
        setTitle(names[0]);
        getTitleBar().setSpinner(names);
        getTitleBar().setOnMenuItemClickListener(position -> {
            setTitle(names[position]);
            albumFragment.showAlbumAt(position);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == doneButtonId) {
            presenter.saveAsDocuments(presenter.getSelectedItems(), doc, true);
        } else if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
