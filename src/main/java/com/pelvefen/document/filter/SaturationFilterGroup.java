package com.pelvefen.document.filter;

public class SaturationFilterGroup extends jp.co.cyberagent.android.gpuimage.g {

    /**
     * The single filter is added to g before m() is called.
     */
    public SaturationFilterGroup() {
        super();
        g.add(new jp.co.cyberagent.android.gpuimage.e_2(0.57f));
        m();
    }
}
