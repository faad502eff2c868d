/*
 * Stands in for the page encoder of the commercial RFax library (java4less), which has no public
 * artifact. It turns a page image into a bilevel fax page 1728 pixels wide (the standard fax
 * line) and PNG-encodes it.
 */
package com.java4less.rfax;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class FaxEncoder {

    /** Pixels in one fax line. */
    public static final int FAX_WIDTH = 1728;
    /** Lines in one fine-resolution letter page. */
    public static final int FAX_HEIGHT = 2200;

    /** 0 - no scaling (wider pages are cut), 1 - scale to the line width, 2 - fit the whole page. */
    public int scaleFactor = 0;
    /** Center a page narrower than the fax line instead of placing it at the left edge. */
    public boolean centerImage = false;

    /**
     * The page as a bilevel image FAX_WIDTH pixels wide, with the optional header text printed
     * along its top edge.
     */
    public BufferedImage encodePage(Image page, String header) {
        int w = page.getWidth(null);
        int h = page.getHeight(null);
        if (w <= 0 || h <= 0) {
            throw new IllegalArgumentException("Page image has no size");
        }
        double scale = 1.0;
        if (scaleFactor == 1) {
            scale = (double) FAX_WIDTH / w;
        } else if (scaleFactor == 2) {
            scale = Math.min((double) FAX_WIDTH / w, (double) FAX_HEIGHT / h);
        }
        int sw = Math.max(1, (int) Math.round(w * scale));
        int sh = Math.max(1, (int) Math.round(h * scale));
        int outHeight = scaleFactor == 2 ? FAX_HEIGHT : sh;
        int x = 0;
        if (centerImage && sw < FAX_WIDTH) {
            x = (FAX_WIDTH - sw) / 2;
        }
        BufferedImage out = new BufferedImage(FAX_WIDTH, outHeight, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = out.createGraphics();
        try {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, FAX_WIDTH, outHeight);
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(page, x, 0, sw, sh, null);
            if (header != null && header.length() > 0) {
                g.setColor(Color.WHITE);
                g.fillRect(0, 0, FAX_WIDTH, 24);
                g.setColor(Color.BLACK);
                g.drawString(header, 8, 18);
            }
        } finally {
            g.dispose();
        }
        return out;
    }

    /** PNG bytes of an encoded page. */
    public byte[] toPng(BufferedImage encodedPage) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(encodedPage, "png", bos);
        return bos.toByteArray();
    }
}
