package org.vudroid.core.codec;

/**
 * Stand-in for vudroid's CodecDocument (org.vudroid, not on Maven Central).
 */
public interface CodecDocument {
    CodecPage getPage(int pageNumber);

    int getPageCount();

    void recycle();
}
