/*
 * Binds a BaseFaceResultActivity to its inflated views. The constructor looks up the content
 * layout and the two action views by id and stores the layout in the activity. It also routes
 * debounced clicks on the action views to the activity's accomplish and retest methods. unbind
 * reverses all of this once, and a second call throws.
 */
package com.pelvefen.document.faceold.face;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pelvefen.document.R;

public class BaseFaceResultActivity_ViewBinding implements Unbinder {
    private BaseFaceResultActivity target;
    private View accomplishView;
    private View retestView;
    
    
    /**
     * Every lookup is required, so a layout that lacks any of the three ids fails here instead of
     * at the first click. The two view references are kept so that unbind can detach their
     * listeners.
     */
    public BaseFaceResultActivity_ViewBinding(final BaseFaceResultActivity target, View source) {
        this.target = target;
        target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_view, "field 'mContentLayout'",
                ViewGroup.class);
        accomplishView = Utils.findRequiredView(source, R.id.tv_accomplish, "method 'accomplish'");
        accomplishView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.accomplish();
            }
        });
        retestView = Utils.findRequiredView(source, R.id.tv_retest, "method 'retest'");
        retestView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.retest();
            }
        });
    }
    
    @Override
    public void unbind() {
        BaseFaceResultActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling target before the cleanup makes any repeat call fail the check above.
        this.target = null;
        
        target.mContentLayout = null;
        
        accomplishView.setOnClickListener(null);
        accomplishView = null;
        retestView.setOnClickListener(null);
        retestView = null;
        
    }
}
