package app.printer.output;

import app.util.AppLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.report.ImageReportGenerator;
import app.report.ReportItem;
import app.report.ReportLine;
import app.report.TextReportGenerator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * <p>
 * Converts the Report Data object into the  byte array based on the type of PrinterConfig
 */
public class ReportBuilder {

    /**
     * <p>
     * Converts Report Data obtained from given Report ID {@code reportId} into byte[] to print using text printer
     *
     * @param context {@link Context} The context of the application
     * @param reportId {@link String} The local Id of the Report data
     *
     * @return byte[] The converted data from Report Data
     */
    public byte[] renderTextBytes(Context context, String reportId) {

        // Returns null when the report has no lines or when any step throws. Callers treat null as
        // nothing to print.
        byte[] byteData                 = null;
        EscPosEncoder escPosEncoder     = new EscPosEncoder();
        try {

            Vector<ReportLine> reportLines = TextReportGenerator.getInstance().generate(reportId);
            // A null or empty report gives null, not a buffer holding only line feeds.
            if(reportLines != null && reportLines.size() != 0) {

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // OutputStream.write(byte[]) declares IOException, which is why these writes sit
                // inside the try.
                outputStream.write(escPosEncoder.lineFeed); // Always add linefeed at the begining

                for( ReportLine reportLine : reportLines) {

                    // Just get next line, if the line is a blank line
                    if( reportLine.isEmptyLine ) {
                        outputStream.write(escPosEncoder.lineFeed);

                    // If the Report Line is not a blank line, but have items than print the each item of line
                    } else if(reportLine.items != null ) {

                        for( ReportItem reportItem : reportLine.items) {

                            if( reportItem.isText ) {

                                // textSize 1 selects double width, and every other size, including
                                // 0, prints small.
                                if (reportItem.textSize != 1) {
                                    outputStream.write(escPosEncoder.fontSmall);

                                } else
                                    outputStream.write(escPosEncoder.fontDoubleWidth);

                                // Style is re-sent before every text item, so an item never
                                // inherits the previous one's style. It follows the size, whose
                                // ESC ! resets emphasis. Only textBold equal to Typeface.BOLD counts
                                // as bold; BOLD_ITALIC does not.
                                if (reportItem.textBold != Typeface.BOLD) {
                                    outputStream.write(escPosEncoder.boldOff);
                                } else {
                                    outputStream.write(escPosEncoder.fontEmphasized);
                                }

                                outputStream.write(escPosEncoder.alignLeft);
                                // getBytes() uses the platform default charset, so non-ASCII
                                // characters are sent as multi-byte sequences.
                                outputStream.write(reportItem.value.getBytes());

                            } else if( reportItem.isImage ){
                                // bitmapToBytes returns null for images wider than 2040 pixels or
                                // taller than 255 rows, and such items are skipped without output.
                                byte[] data = escPosEncoder.bitmapToBytes(AppLogger.decodeBitmap(reportItem.image));
                                if (data != null) {
                                    outputStream.write(escPosEncoder.alignCenter);
                                    outputStream.write(data);
                                }

                            } else if( reportItem.isBarcode ){
                                // Barcodes take the same raster path as images, using
                                // reportItem.image.
                                byte[] data = escPosEncoder.bitmapToBytes(AppLogger.decodeBitmap(reportItem.image));
                                if (data != null) {
                                    outputStream.write(escPosEncoder.alignCenter);
                                    outputStream.write(data);
                                }
                            }
                        }
                        // Each line ends with a line feed
                        outputStream.write(escPosEncoder.lineFeed);
                    }
                }
                // Always add two linefeeds at the end
                outputStream.write(escPosEncoder.lineFeed);
                outputStream.write(escPosEncoder.lineFeed);
                byteData = outputStream.toByteArray();
            }

        }catch( Exception e ) {
            AppLogger.logError("Exception in ReportAsByte getReport", e);
        }

        return byteData;
    }

    /**
     * <p>
     * Converts Report Data obtained from given Report ID {@code reportId} into byte[] to print using image printer
     *
     * @param context {@link Context} The context of the application
     * @param reportId {@link String} The local Id of the Report data
     *
     * @return byte[] The converted data from Report Data
     */
    public byte[] renderImageBytes(Context context, String reportId) {

        // Returns null when the generator gives no bitmap or when any step throws.
        byte[] byteData         = null;
        RasterImage rasterImage = new RasterImage();
        try {
            Bitmap bitmap = ImageReportGenerator.getInstance().generate(context, reportId);
            if(bitmap != null) {

                // toRasterBytes crops this canvas to the drawn height plus 20 rows, so the canvas
                // is that tall.
                rasterImage.bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + 20, Bitmap.Config.ARGB_4444);
                rasterImage.canvas = new Canvas(rasterImage.bitmap);

                // Set the background color to white
                rasterImage.canvas.drawColor(Color.WHITE);
                rasterImage.width = bitmap.getWidth();
                // Width must be set before this call, because the row buffer is sized from it.
                rasterImage.setRowBytes();

                // Default paint options
                rasterImage.paint = new Paint();
                rasterImage.paint.setAntiAlias(true);
                rasterImage.paint.setColor(Color.BLACK);
                rasterImage.paint.setStyle(Paint.Style.STROKE);

                // Draw the report bitmap onto the canvas
                try {
                    // A failed draw is only logged. Height then stays 0 and the output is 20 blank
                    // rows.
                    rasterImage.canvas.drawBitmap(bitmap, 0, 0, null);
                    // Height only grows and is taken from the source bitmap, not from the canvas.
                    if (rasterImage.height < bitmap.getHeight() + 0 + 0) {
                        rasterImage.height = bitmap.getHeight() + 0 + 0;
                    }
                } catch (Exception e) {
                    AppLogger.logError(e);
                }

                // Convert Bitmap to byte array
                byteData = rasterImage.toRasterBytes();
            }
        } catch( Exception e ) {
            AppLogger.logError("Exception in ImageReportAsByte getReport", e);
        }
        return byteData;
    }

    /**
     * <p>
     * This is ESCPOS Encoder, which contains all ESCPOS commands required for
     * build the byte array data
     */
    public class EscPosEncoder {

        /**
         * Each array is a complete printer command. It is written to the stream before the data it
         * affects.
         */
        public final byte[] alignLeft = { 27, 97, 0 };
        public final byte[] alignCenter = { 27, 97, 1 };

        public final byte[] fontSmall = { 27, 33, 3 };
        public final byte[] fontDoubleWidth = { 27, 33, 32 };
        public final byte[] fontEmphasized = { 27, 69, 1 };
        public final byte[] boldOff = { 27, 69, 0 } ;

        public byte[] lineFeed = { 0x0A };

        /**
         * Index j of binaryArray is the 4-bit pattern of value j, and hexStr.charAt(j) is its hex
         * digit.
         */
        public String hexStr = "0123456789ABCDEF";
        public String[] binaryArray = {"0000", "0001", "0010", "0011",
                "0100", "0101", "0110", "0111",
                "1000", "1001", "1010", "1011",
                "1100", "1101", "1110", "1111"};

        /**
         * <p>
         * Convert bitmap image data to byte array
         *
         * @param bitmap The bitmap image to convert
         *
         * @return byte[] The raw byte array of given bitmap
         */
        public byte[] bitmapToBytes( Bitmap bitmap ) {

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            List<String> list = new ArrayList<>(); //binaryString list
            StringBuffer sb;

            // Number of bits in the last, incomplete byte of a row (Bitmap's width % 8)
            int bitLen = width % 8;
            String zeroStr = "";

            // if width is not a multiple of 8, the rest of the last byte is filled with 0
            if(bitLen > 0) {
                // To fill the 0 to the back
                for(int i = 0; i < 8 - bitLen; i++)
                    zeroStr = zeroStr + "0";
            }

            for(int i = 0; i < height; i++) {
                //Every line is filled into a StringBuffer
                sb = new StringBuffer();

                for(int j = 0; j < width; j++) {

                    // getPixel returns ARGB and alpha is ignored, so a fully transparent black
                    // pixel prints as black.
                    int color   = bitmap.getPixel(j, i); // Get channels
                    int r       = (color >> 16) & 0xff;
                    int g       = (color >> 8) & 0xff;
                    int b       = color & 0xff;

                    // if color close to white, get bit=0, else bit 1
                    if(r > 160 && g > 160 && b > 160)
                        sb.append("0");
                    else
                        sb.append("1");
                }

                if(bitLen > 0) {
                    sb.append(zeroStr);
                }

                list.add(sb.toString());
            }
            List<String> bmpHexList = binaryListToHexStringList(list);

            // GS v 0 m xL xH yL yH d1...dk header to print Raster Bit Image
            String commandHexStr = "1D763000";
            // Bytes per row are rounded up, so 20 pixels need 3 bytes.
            String widthHexStr = Integer
                    .toHexString(width % 8 == 0 ? width / 8 : (width / 8 + 1));

            // The header holds width and height as one low byte each with the high byte fixed at
            // 00. This limits images to 255 bytes wide (2040 pixels) and 255 rows.
            if(widthHexStr.length() > 2) {
                AppLogger.logError("Error while decoding Bitmap: width is too large");
                return null;
            }
            else if (widthHexStr.length() == 1) {
                widthHexStr = "0" + widthHexStr;
            }
            // "00" is appended after the low byte, giving the low-byte-then-high-byte order the
            // header expects.
            widthHexStr = widthHexStr + "00";

            String heightHexStr = Integer.toHexString(height);
            if (heightHexStr.length() > 2) {
                AppLogger.logError("Error while decoding Bitmap: height is too large");
                return null;
            } else if (heightHexStr.length() == 1) {
                heightHexStr = "0" + heightHexStr;
            }
            heightHexStr = heightHexStr + "00";

            List<String> commandList = new ArrayList<>();
            commandList.add(commandHexStr + widthHexStr + heightHexStr);
            commandList.addAll(bmpHexList);

            return hexListToByte(commandList);
        }

        /**
         * <p>
         * Construct the bitmap to image format
         *
         * @param binaryList Binary values of the bitmap
         *
         * @return {@code List<String>} The list of bitmap image lines
         */
        private List<String> binaryListToHexStringList( List<String> binaryList ) {

            List<String> hexList = new ArrayList<>();
            for(String binaryStr : binaryList) {
                StringBuffer sb = new StringBuffer();
                // Every row length is a multiple of 8 because of the padding, so substring(i, i +
                // 8) stays in range.
                for(int i = 0; i < binaryStr.length(); i += 8) {
                    String str = binaryStr.substring(i, i + 8);
                    String hexString = "";
                    String str1 = str.substring(0, 4);
                    String str2 = str.substring(4, 8);
                    // Each half matches exactly one entry, so every 8 bits yield exactly two hex
                    // digits, as "00111111" gives "3F".
                    for(int j = 0; j < binaryArray.length; j++) {
                        if(str1.equals(binaryArray[j]))
                            hexString = hexString + hexStr.substring(j, j + 1);
                    }
                    for(int j = 0; j < binaryArray.length; j++) {
                        if(str2.equals(binaryArray[j]))
                            hexString = hexString + hexStr.substring(j, j + 1);
                    }
                    sb.append(hexString);
                }
                hexList.add(sb.toString());
            }
            return hexList;
        }

        /**
         * <p>
         * Convert {@code List<String>} to byte[]
         *
         * @param hexList Characters list
         *
         * @return byte[] The byte array of passed in hexList
         */
        private byte[] hexListToByte(List<String> hexList) {
            List<byte[]> commandList = new ArrayList<>();
            for(String hexStr : hexList) {
                commandList.add(hexStringToBytes(hexStr));
            }
            byte[] bytes = sysCopy(commandList);
            return bytes;
        }

        /**
         * <p>
         * Convert hex to byte[]
         *
         * @param hexString The hex string to convert into byte array
         *
         * @return byte[] The byte array for passed in hexString
         */
        private byte[] hexStringToBytes(String hexString) {

            // An empty string gives null rather than an empty array.
            if (hexString == null || hexString.equals("")) {
                return null;
            }
            hexString = hexString.toUpperCase();
            // An odd length would drop the last digit. The strings built here always have an even
            // length.
            int length = hexString.length() / 2;
            char[] hexChars = hexString.toCharArray();
            byte[] d = new byte[length];
            for (int i = 0; i < length; i++) {
                int pos = i * 2;
                // The high digit is shifted up 4 bits and ORed with the low digit, so "3F" gives
                // 0x3F.
                d[i] = (byte) (hexToByte(hexChars[pos]) << 4 | hexToByte(hexChars[pos + 1]));
            }
            return d;
        }

        public byte hexToByte(char c) {
            // Callers uppercase the string first, so lowercase digits are found. A character
            // outside hexStr gives -1.
            return (byte) hexStr.indexOf(c);
        }

        /**
         * <p>
         * Concatenate all byte arrays in src into a single array
         *
         * @param src {@code List<byte[]>} Byte arrays of all characters of the text
         *
         * @return byte[] Concatenated byte array of all characters from the text
         */
        private byte[] sysCopy(List<byte[]> src) {

            // Summing the lengths first allows a single allocation before the copy.
            int srcLength = 0;
            for (byte[] aSrc : src)
                srcLength += aSrc.length;

            byte[] destByte = new byte[srcLength];
            int destPos = 0;
            for (byte[] aSrc : src) {
                System.arraycopy(aSrc, 0, destByte, destPos, aSrc.length);
                destPos += aSrc.length;
            }
            return destByte;
        }
    }

    /**
     * <p>
     * This class contains all neccessary information to convert bitmap
     * into escpos raster bit image byte array
     */
    public class RasterImage {
        public Canvas canvas = null;
        public Paint paint = null;
        public int width;
        public float height = 0;
        public byte[] rowBytes = null;
        public Bitmap bitmap = null;

        public void setRowBytes() {
            // Integer division drops leftover pixels, so width 390 gives 48 bytes and the last 6
            // columns are never printed.
            this.rowBytes = new byte[this.width / 8];
        }

        public final int getPrintHeight() {
            // The drawn height plus 20 rows, so 500 gives 520.
            return ((int)this.height + 10 + 10);
        }

        public final byte[] toRasterBytes() {
            Bitmap newBitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.width, this.getPrintHeight());
            // An 8-byte header plus width/8 bytes per row: width 384 and print height 520 give 8 +
            // 48 × 520 = 24968 bytes.
            byte[] command = new byte[8 + (this.width / 8 * this.getPrintHeight())];
            command[0] = 0x1d;
            command[1] = 118;
            command[2] = 48;
            command[3] = 0;
            // The high byte is fixed at 0, so width/8 must stay below 256 (width under 2048) to
            // fit in this byte.
            command[4] = (byte)(this.width / 8);
            command[5] = 0;
            // Height is split low then high: 520 gives 8 and 2.
            command[6] = (byte)(this.getPrintHeight() % 256);
            command[7] = (byte)(this.getPrintHeight() / 256);
            // The index starts at the last header byte and is incremented before each write, so
            // the first data byte lands at index 8.
            int pointer = 7;

            for(int i = 0; i < this.getPrintHeight(); ++i) {
                for(int j = 0; j < this.width / 8; ++j) {
                    int value = 0;
                    int k = 0;

                    // The leftmost pixel is the most significant bit
                    for(int power = 128; k < 8; power /= 2) {
                        // Only exact opaque white counts as blank. Near-white anti-aliased greys
                        // print black, unlike the 160 threshold in bitmapToBytes.
                        boolean blank = newBitmap.getPixel(j * 8 + k, i) == Color.WHITE;
                        value += (blank ? 0 : 1) * power;
                        ++k;
                    }

                    // rowBytes is reused for every row and is fully overwritten before it is
                    // copied out.
                    this.rowBytes[j] = (byte)value;
                }

                for(int j = 0; j < this.width / 8; ++j) {
                    ++pointer;
                    command[pointer] = this.rowBytes[j];
                }
            }

            return command;
        }
    }
}
