package com.pelvefen.document.view;

/**
 * Source of the page sizes a PageSizeAdapter lists. PageSizeAdapter only keeps it.
 */
public interface PageSizeProvider {
}
