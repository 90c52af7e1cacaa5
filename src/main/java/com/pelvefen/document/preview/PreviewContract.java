package com.pelvefen.document.preview;

import com.pelvefen.document.base.Callback;

public interface PreviewContract {
    /**
     * The view receives its presenter through setPresenter, which PreviewPresenter calls from its
     * constructor.
     */
    interface View2 extends Callback<Presenter> {

    }

    interface Presenter {

    }
}
