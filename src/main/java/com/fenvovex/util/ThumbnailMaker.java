package com.fenvovex.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Makes a PNG thumbnail of an image file, scaled to fit within a width and height while keeping
 * its proportions.
 */
public class ThumbnailMaker {

    /**
     * Returns 1 when the thumbnail was written, 0 when the source could not be read as an image
     * and -1 on any other failure.
     */
    public static int createThumbnail(String source, int thumbWidth, int thumbHeight, String destination) {
        try {
            BufferedImage image = ImageIO.read(new File(source));
            if (image == null) {
                return 0;
            }
            double thumbRatio = (double) thumbWidth / (double) thumbHeight;
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();
            double imageRatio = (double) imageWidth / (double) imageHeight;
            int width = thumbWidth;
            int height = thumbHeight;
            if (thumbRatio < imageRatio) {
                height = (int) (thumbWidth / imageRatio);
            } else {
                width = (int) (thumbHeight * imageRatio);
            }
            if (width < 1) width = 1;
            if (height < 1) height = 1;

            BufferedImage thumb = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = thumb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, width, height, null);
            g.dispose();

            return ImageIO.write(thumb, "png", new File(destination)) ? 1 : 0;
        } catch (Exception e) {
            System.out.println("ThumbnailMaker: " + e.getMessage());
            return -1;
        }
    }
}
