package com.itextpdf.html2pdf;

import com.lowagie.text.DocumentException;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.xhtmlrenderer.pdf.ITextRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for iText pdfHTML's HtmlConverter (com.itextpdf.html2pdf; iText 7 pdfHTML is
 * AGPL/commercial and not used here). It hands the work on to Flying Saucer (ITextRenderer on
 * OpenPDF): the HTML is parsed with jsoup into a well-formed DOM, laid out and written as PDF.
 * Relative links resolve against the base URI, taken as a folder. Both streams are closed.
 */
public class HtmlConverter {
    public static void convertToPdf(InputStream htmlStream, OutputStream pdfStream,
                                    ConverterProperties converterProperties) throws IOException {
        try {
            String baseUri = converterProperties == null ? null : converterProperties.baseUri;
            if (baseUri != null && !baseUri.endsWith("/")) {
                baseUri += "/";
            }
            org.w3c.dom.Document document = new W3CDom().fromJsoup(
                    Jsoup.parse(htmlStream, null, baseUri == null ? "" : baseUri));
            ITextRenderer renderer = new ITextRenderer();
            if (converterProperties != null && converterProperties.fontProvider != null) {
                converterProperties.fontProvider.registerFonts(renderer.getFontResolver());
            }
            renderer.setDocument(document, baseUri);
            renderer.layout();
            renderer.createPDF(pdfStream);
        } catch (DocumentException e) {
            throw new IOException(e);
        } finally {
            htmlStream.close();
            pdfStream.close();
        }
    }
}
