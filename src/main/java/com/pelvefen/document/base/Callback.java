package com.pelvefen.document.base;

public interface Callback<T> {
    void onResult(T data);
}
