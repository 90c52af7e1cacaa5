package com.pelvefen.document.filter;

import jp.co.cyberagent.android.gpuimage.l;

/**
 * m() is called only after both filters have been added to g, in this order.
 */
public class ContrastFilterGroup extends jp.co.cyberagent.android.gpuimage.g {

    public ContrastFilterGroup() {
        super();
        g.add(new jp.co.cyberagent.android.gpuimage.e_2(0.5f));
        g.add(new l(1.18f));
        m();
    }
}
