package org.vudroid.core;

import android.content.ContentResolver;
import android.net.Uri;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecDocument;
import org.vudroid.core.codec.CodecPage;

/**
 * Stand-in for vudroid's DecodeServiceBase (org.vudroid, not on Maven Central), reduced to the
 * synchronous page access the app uses. Only file URIs are opened.
 */
public class DecodeServiceBase {
    private final CodecContext codecContext;
    private CodecDocument document;

    public DecodeServiceBase(CodecContext codecContext) {
        this.codecContext = codecContext;
    }

    /** Not needed: only file URIs are opened. */
    public void setContentResolver(ContentResolver contentResolver) {
    }

    public void open(Uri fileUri) {
        document = codecContext.openDocument(fileUri.getPath());
    }

    public int getPageCount() {
        return document.getPageCount();
    }

    public CodecPage getPage(int pageIndex) {
        return document.getPage(pageIndex);
    }

    public void recycle() {
        document.recycle();
    }
}
