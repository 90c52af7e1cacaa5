/*
 * Lets a view receive the presenter of type T that drives it.
 */
package com.pelvefen.document.base;

public interface Callback<T> {
    void setPresenter(T presenter);
}
