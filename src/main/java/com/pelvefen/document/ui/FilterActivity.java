/*
 * Hosts a FilterFragment for one Doc passed in the launching intent, with a back action and a done
 * button in the title bar. The fragment is created only when none is already attached to
 * R.id.filter_content, so a recreated activity reuses the restored one. Pressing done records the
 * chosen filter name for analytics and asks the fragment to save, at most once per activity
 * instance. Back records an event and closes the screen.
 */
package com.pelvefen.document.ui;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.filter.FilterFragment;
import com.pelvefen.document.filter.FilterItem;
import com.pelvefen.document.util.Logger;

public class FilterActivity extends BaseActivity implements View.OnClickListener {

    private Doc doc;
    private int doneButtonId;
    private FilterFragment filterFragment;
    private boolean fromMain;
    /**
     * Guards against repeated done taps. It is set before saveFilter runs, so later clicks are
     * ignored for the life of this instance.
     */
    boolean isSubmitted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        ButterKnife.bind(this);

        doc = getIntent().getParcelableExtra("doc");
        fromMain = getIntent().getBooleanExtra("from_main", false);
        // With no document there is nothing to filter, so the screen closes before any fragment is
        // added.
        if (doc == null) {
            finish();
            return;
        }
        filterFragment = (FilterFragment) getSupportFragmentManager().findFragmentById(R.id.filter_content);
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance(doc, fromMain);
            getSupportFragmentManager().beginTransaction().add(R.id.filter_content, filterFragment).commit();
        }
        addTitleAction(R.drawable.abc_ic_back, this);
        // onClick compares the returned id against the clicked view to recognise the done button.
        doneButtonId = addTitleButton(R.drawable.selector_ic_ok, this);
        setTitle("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == doneButtonId) {
            Logger.log(TAG, "btnDoneId");
            if (filterFragment != null) {
                if (!isSubmitted) {
                    FilterItem item = filterFragment.getCurrentFilter();
                    Analytics.getInstance().trackEvents("cemera_single_filtersure", new AnalyticsEvent("cemera_single_filtersure",item.name.toLowerCase()));
                    isSubmitted = true;
                    filterFragment.saveFilter();
                }
            }
        } else if (v.getId() == R.id.iv_back) {
            Analytics.getInstance().track("cemera_single_filterback");
            finish();
        }
    }

}
