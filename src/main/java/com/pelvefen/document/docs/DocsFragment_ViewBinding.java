/*
 * Connects the fragment's four view fields and its back and delete buttons to views found in the
 * inflated layout, and undoes that in unbind. A missing id fails through ButterKnife's
 * required-view lookups. The buttons use debouncing listeners, so rapid repeat taps are dropped.
 * unbind can run only once: it clears the target first, so a second call throws.
 */
package com.pelvefen.document.docs;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

/**
 * 配置ButterKnife
 */
public class DocsFragment_ViewBinding implements Unbinder {
    private DocsFragment target;
    /**
     * Kept so that unbind can remove the click listeners.
     */
    private View bottomBackView;
    private View bottomDeleteView;

    public DocsFragment_ViewBinding(final DocsFragment target, View source) {
        this.target = target;
        target.mDataView = Utils.findRequiredViewAsType(source, R.id.documents_data, "field 'mDataView'", RecyclerView.class);
        target.mBottomBarView = Utils.findRequiredView(source, R.id.docs_bottombar, "field 'mBottomBarView'");
        target.mCountView = Utils.findRequiredViewAsType(source, R.id.docs_bottombar_count, "field 'mCountView'", TextView.class);
        target.mEmptyBgView = Utils.findRequiredView(source, R.id.empty_bg_layout, "field 'mEmptyBgView'");
        View view;
        view = Utils.findRequiredView(source, R.id.docs_bottombar_back, "method 'clickBottomBack'");
        bottomBackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBottomBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.docs_bottombar_delete, "method 'clickBottomDelete'");
        bottomDeleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBottomDelete();
            }
        });
    }

    @Override
    public void unbind() {
        DocsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDataView = null;
        target.mBottomBarView = null;
        target.mCountView = null;
        target.mEmptyBgView = null;

        // The anonymous listeners capture the fragment, so they are removed as well as the fields.
        bottomBackView.setOnClickListener(null);
        bottomBackView = null;
        bottomDeleteView.setOnClickListener(null);
        bottomDeleteView = null;
    }
}
