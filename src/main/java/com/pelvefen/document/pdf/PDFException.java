/*
 * A checked exception for PDF work that can carry the PdfJob it concerns.
 */
package com.pelvefen.document.pdf;

/**
 * pdf异常信息
 */
public class PDFException extends Exception {
    public PdfJob detail;
}
