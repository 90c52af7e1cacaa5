/*
 * Names a page rectangle, marks whether it is the chosen one, and prints its size in millimetres.
 */
package com.pelvefen.document.pdf;

import com.lowagie.text.Rectangle;

public class PaperSize {
    public String name;
    public Rectangle size;
    public boolean selected = false;
    public PaperSize(String name, Rectangle size) {
        this.name = name;
        this.size = size;
    }

    public String describe() {
        // The right and top edges serve as width and height, so A4 prints as about 209.9mm X
        // 297.0mm.
        return String.format(name + ":%.1fmm X %.1fmm", PdfManager.pointsToMm(size.getRight()), PdfManager.pointsToMm(size.getTop()));
    }
}
