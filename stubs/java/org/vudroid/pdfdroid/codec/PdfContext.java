package org.vudroid.pdfdroid.codec;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecDocument;

/**
 * Stand-in for vudroid's PdfContext (org.vudroid, not on Maven Central; vudroid renders with
 * native MuPDF). Documents are opened with PDFBox.
 */
public class PdfContext implements CodecContext {
    @Override
    public CodecDocument openDocument(String fileName) {
        return PdfDocument.openDocument(fileName);
    }
}
