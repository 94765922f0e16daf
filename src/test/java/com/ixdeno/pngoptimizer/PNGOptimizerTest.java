/*
 * Runs PNGOptimizer.quantizeFile under Robolectric on temporary files: a colourful image must come
 * out as a smaller readable PNG of the same size, while a missing or unusable file must give
 * false.
 */
package com.ixdeno.pngoptimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PNGOptimizerTest {

    @Test
    public void colourfulPngBecomesSmallerValidPng() throws Exception {
        BufferedImage picture = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 256; y++) {
            for (int x = 0; x < 256; x++) {
                // Opaque pixels take red from x, green from y and blue from the low byte of x*y;
                // for example, x 3 and y 100 give blue 44, so the image has many distinct colours.
                picture.setRGB(x, y, 0xff000000 | (x << 16) | (y << 8) | ((x * y) & 0xff));
            }
        }
        File input = File.createTempFile("colourful", ".png");
        File output = File.createTempFile("quantized", ".png");
        ImageIO.write(picture, "png", input);
        assertTrue(PNGOptimizer.quantizeFile(input, output, 80));
        assertTrue(output.length() > 0 && output.length() < input.length());
        BufferedImage result = ImageIO.read(output);
        assertEquals(256, result.getWidth());
        assertEquals(256, result.getHeight());
    }

    @Test
    public void missingInputOrFilledOutputGivesFalse() throws Exception {
        File output = File.createTempFile("quantized", ".png");
        assertFalse(PNGOptimizer.quantizeFile(new File("/nonexistent.png"), output, 80));
        File filled = File.createTempFile("filled", ".png");
        Files.write(filled.toPath(), new byte[] {1});
        // The input is empty, since createTempFile makes a zero-length file, and the output
        // already holds one byte.
        assertFalse(PNGOptimizer.quantizeFile(output, filled, 80));
        // The input is a single byte that is not a PNG.
        assertFalse(PNGOptimizer.quantizeFile(filled, output, 80));
    }
}
