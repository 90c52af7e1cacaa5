/*
 * Carries one PDF request through PdfManager's queue: picture paths or images loaded from them, an
 * output name and a callback. createPdf sets outputPath on success. An action of -1 reports to the
 * callback, 0 opens the file and 1 shares it.
 */
package com.pelvefen.document.pdf;

import com.lowagie.text.Image;

import java.util.List;

public class PdfJob{
    public String[] imagePaths;
    public Image[] images;
    public String fileName;
    public String outputPath;
    public int action = -1;
    public String note;
    public String tag;
    public PdfCallbacks.ResultCallback callback;

    public PdfJob(String[] sources, String fileName, PdfCallbacks.ResultCallback callback) {
        this.imagePaths = sources;
        this.fileName = fileName;
        this.callback = callback;
    }

    public PdfJob(List<String> sources, String fileName, PdfCallbacks.ResultCallback callback) {
        this(sources.toArray(new String[sources.size()]), fileName, callback);
    }
}
