/*
 * Holds only the font provider and base URI that HtmlConverter reads.
 */
package com.itextpdf.html2pdf;

import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;

/**
 * Stand-in for iText pdfHTML's ConverterProperties (see HtmlConverter).
 */
public class ConverterProperties {
    DefaultFontProvider fontProvider;
    String baseUri;

    public ConverterProperties setFontProvider(DefaultFontProvider fontProvider) {
        this.fontProvider = fontProvider;
        return this;
    }

    public ConverterProperties setBaseUri(String baseUri) {
        this.baseUri = baseUri;
        return this;
    }
}
