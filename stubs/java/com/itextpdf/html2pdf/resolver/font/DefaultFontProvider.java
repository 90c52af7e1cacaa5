package com.itextpdf.html2pdf.resolver.font;

import com.lowagie.text.pdf.BaseFont;

import org.xhtmlrenderer.pdf.ITextFontResolver;

import java.io.File;

/**
 * Stand-in for iText pdfHTML's DefaultFontProvider (pdfHTML is not used; see HtmlConverter).
 * Flying Saucer always has the standard PDF fonts; pdfHTML's own shipped fonts do not exist
 * here; system fonts are the TrueType/OpenType files under /system/fonts (Android) and
 * /usr/share/fonts.
 */
public class DefaultFontProvider {
    private static final String[] SYSTEM_FONT_DIRS = {"/system/fonts", "/usr/share/fonts"};
    private final boolean registerSystemFonts;

    public DefaultFontProvider(boolean registerStandardPdfFonts, boolean registerShippedFonts,
                               boolean registerSystemFonts) {
        this.registerSystemFonts = registerSystemFonts;
    }

    /** Stand-in only: hands the chosen fonts to Flying Saucer. */
    public void registerFonts(ITextFontResolver resolver) {
        if (registerSystemFonts) {
            for (String dir : SYSTEM_FONT_DIRS) {
                addFonts(resolver, new File(dir));
            }
        }
    }

    private static void addFonts(ITextFontResolver resolver, File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                addFonts(resolver, file);
            } else if (name.endsWith(".ttf") || name.endsWith(".otf")) {
                try {
                    resolver.addFont(file.getAbsolutePath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                } catch (Exception e) {
                    // A font OpenPDF cannot read is skipped.
                }
            }
        }
    }
}
