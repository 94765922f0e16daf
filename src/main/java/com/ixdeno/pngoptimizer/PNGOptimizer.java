package com.ixdeno.pngoptimizer;

import android.util.Log;

import java.io.File;

/**
 * PNGOptimizer API Wrapper around the native pngquant library
 */

public class PNGOptimizer {
    static {
        // Loads the native library on first use of the class; if it cannot be loaded, class
        // initialization fails before quantizeFile runs.
        System.loadLibrary("pngquantandroid");
    }

    /**
     * Compress Source PNG File and write in Output PNG File
     *
     * @param inputFile      Source Input PNG File
     * @param outputFile     Result Destination Output PNG file, must be empty
     * @param qualityPercent Level of quality to be compressed, (100) maximum quality (0) minimum quality
     * @return true if compression is successful false when error occurred
     */
    public static boolean quantizeFile(File inputFile, File outputFile, int qualityPercent) {
        try {
            // check inputFile exists or not
            if (inputFile == null) {
                // Validation failures are thrown so the catch below logs them and returns false;
                // callers only ever see a boolean.
                throw new NullPointerException();
            } else if (!inputFile.exists()) {
                throw new IllegalArgumentException();
            }
            // check outputFile is set and empty
            if (outputFile == null) {
                throw new NullPointerException();
            } else if (outputFile.length() != 0) {
                // A non-existent output file also reports length 0, so it passes this check.
                throw new IllegalArgumentException();
            }
            // check qualityPercent range [0..100]
            if (qualityPercent < 0 || qualityPercent > 100) {
                // Out-of-range quality returns false without a log entry.
                return false;
            }
            // call quantization
            return nativePngQuantFile(inputFile.getAbsolutePath(), outputFile.getAbsolutePath(), Integer.toString(qualityPercent));
        } catch (Exception e) {
            // A bare NullPointerException has no message, so toString() is logged instead.
            Log.e("Error in PNGOptimizer", e.getMessage() != null ? e.getMessage() : e.toString());
            return false;
        }
    }

    public static native boolean nativePngQuantFile(String inputPNGPath, String outputPNGPath, String qualityPercent);

}
