package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.vudroid.core.codec.CodecPage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for vudroid's PdfPage (org.vudroid, not on Maven Central): PDFBox draws the page with
 * java.awt on a white image, whose pixels are copied into an Android Bitmap. The size is the
 * page's crop box in points.
 */
public class PdfPage implements CodecPage {
    private final PDFRenderer renderer;
    private final int pageIndex;
    private final PDRectangle box;

    PdfPage(PDFRenderer renderer, int pageIndex, PDRectangle box) {
        this.renderer = renderer;
        this.pageIndex = pageIndex;
        this.box = box;
    }

    @Override
    public int getWidth() {
        return (int) box.getWidth();
    }

    @Override
    public int getHeight() {
        return (int) box.getHeight();
    }

    @Override
    public Bitmap renderBitmap(int width, int height, RectF pageSliceBounds) {
        float scaleX = width / (box.getWidth() * pageSliceBounds.width());
        float scaleY = height / (box.getHeight() * pageSliceBounds.height());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        // PDFBox clears the page with the background colour before drawing.
        graphics.setBackground(Color.WHITE);
        graphics.clearRect(0, 0, width, height);
        graphics.translate(-pageSliceBounds.left * box.getWidth() * scaleX,
                -pageSliceBounds.top * box.getHeight() * scaleY);
        try {
            renderer.renderPageToGraphics(pageIndex, graphics, scaleX, scaleY);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            graphics.dispose();
        }
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
