/*
 * Declares two empty nested interfaces; DocStore extends the base package's Callback.
 */
package com.pelvefen.document.contract;

public interface DocContract {
    interface DocStore extends com.pelvefen.document.base.Callback {

    }

    interface Callback {

    }
}
