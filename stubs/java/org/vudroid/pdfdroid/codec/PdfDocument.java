/*
 * Opening or closing wraps any IOException in a RuntimeException, and every page shares one
 * PDFRenderer over the loaded document.
 */
package org.vudroid.pdfdroid.codec;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.vudroid.core.codec.CodecDocument;
import org.vudroid.core.codec.CodecPage;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for vudroid's PdfDocument (org.vudroid, not on Maven Central): a PDF loaded with
 * PDFBox.
 */
public class PdfDocument implements CodecDocument {
    private final PDDocument document;
    private final PDFRenderer renderer;

    private PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }

    static PdfDocument openDocument(String fileName) {
        try {
            return new PdfDocument(PDDocument.load(new File(fileName)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public CodecPage getPage(int pageNumber) {
        return new PdfPage(renderer, pageNumber, document.getPage(pageNumber).getCropBox());
    }

    @Override
    public int getPageCount() {
        return document.getNumberOfPages();
    }

    @Override
    public void recycle() {
        try {
            document.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
