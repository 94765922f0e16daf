/*
 * Turns the printer's abstract render calls into ESC/POS byte commands, each call appending byte
 * arrays to a caller-supplied list that is later sent as one stream. Inline text goes through
 * renderWith, which rewrites embedded escape sequences into bold, underline, reverse and size
 * commands and encodes the result in the selected codepage, with widthScale and heightScale
 * carrying the current size between calls. Barcodes, stored images, bitmaps and QR codes are built
 * as whole commands, and several paths bracket their output with setLeftMargin calls that set the
 * margin to zero and then restore the value held in mode. newLine appends CR LF to the last list
 * entry, so callers check that the list is not empty first. renderQrCode builds the QR symbol
 * itself through a QrCodeEncoder and prints it as raster slices of up to 24 rows.
 */
package printer.escpos;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on the encoder, mode and enabled fields and the parseEscape and encodeString methods of
 * EscapePrinter; every render method here returns the same list it was given, after appending to
 * it or replacing its last entry.
 */
public class EscPosEncoder extends EscapePrinter {

    // Stored raster images, keyed by image number
    public HashMap<Integer, Raster> images = new HashMap<>();

    /**
     * A stored raster image as renderRotate prints it: width is in dots and is divided by 8 to get
     * the bytes per row, height is the row count, and data is written unchanged after the GS v 0
     * header.
     */
    public static class Raster {
        public int width;
        public int height;
        public byte[] data;

    }

    // current state
    public int widthScale = 1;
    /**
     * Current character magnification; renderWith keeps both between 1 and 8 and reads both
     * whenever one changes, so a horizontal size escape keeps the height set by an earlier call.
     */
    public int heightScale = 1;

    /**
     * Enables one codepage-specific mode on the inherited encoder when the name matches one of
     * five exact, case-sensitive strings; any other codepage name leaves all five flags untouched.
     */
    public EscPosEncoder(String codepage) {
        super(codepage);
        if (codepage.equals("ISO-8859-1")) {
            encoder.setPc858Enabled(true);
        } else if (codepage.equals("GB2312")) {
            encoder.setGb2312Enabled(true);
        } else if (codepage.equals("MS932")) {
            encoder.setSjisEnabled(true);
        } else if (codepage.equals("BIG5")) {
            encoder.setBig5Enabled(true);
        } else if (codepage.equals("TIS620")) {
            encoder.setTis620Enabled(true);
        }
    }

    @Override
    public List<byte[]> renderInit(List<byte[]> buffer) {
        // The margin is read from mode before the first setLeftMargin call because that is the
        // value restored afterwards; when enabled is false both margin calls add nothing and only
        // the empty entry remains.
        int cached_left = this.mode;
        this.setLeftMargin(buffer, 0);
        buffer.add(new byte[]{});
        this.setLeftMargin(buffer, cached_left);
        return buffer;
    }

    /**
     * The line count is not read; the single empty entry carries no bytes but gives a following
     * newLine call an entry to append CR LF to.
     */
    @Override
    public List<byte[]> renderLines(List<byte[]> buffer, int lines) {

        byte[] bytes = {};
        buffer.add(bytes);

        return buffer;
    }

    /**
     * Emits 0x1B 0x4D followed by the font number, mapping feed 1 to font 0 and feed 2 to font 1
     * and storing the choice in the font field; any other value returns at once, adding no bytes
     * and leaving font unchanged.
     */
    @Override
    public List<byte[]> renderFeed(List<byte[]> buffer, int feed) {
        if (1 > feed || feed > 2) return buffer;
        byte[] bytes = new byte[3];
        bytes[0] = (byte) 0x001B;
        bytes[1] = (byte) 0x004D;
        switch (feed) {
            case 1:
                font = 0;
                break;
            case 2:
                font = 1;
                break;
        }
        bytes[2] = (byte) font;
        buffer.add(bytes);
        return buffer;
    }

    @Override
    public List<byte[]> renderCut(List<byte[]> buffer, int mode) {
        byte[] bytes = new byte[3];
        // Clamping to 0..255 matters because byteValue keeps only the low 8 bits: mode 300 is sent
        // as 255 rather than 44, and mode -5 is sent as 0.
        if (mode <= 0) mode = 0;
        else if (mode >= 255) mode = 255;
        Integer integer = mode;
        bytes[0] = 0x1B;
        bytes[1] = 0x4A;
        bytes[2] = integer.byteValue();
        buffer.add(bytes);
        return buffer;
    }


    @Override
    public List<byte[]> renderSpacing(List<byte[]> buffer, int spacing) {
        byte[] bytes = new byte[3];
        // Same clamping as renderCut, so spacing 400 goes out as 255, but after the command bytes
        // 0x1B 0x64.
        if (spacing <= 0) spacing = 0;
        else if (spacing >= 255) spacing = 255;
        Integer integer = spacing;
        bytes[0] = 0x1B;
        bytes[1] = 0x64;
        bytes[2] = integer.byteValue();
        buffer.add(bytes);
        return buffer;
    }

    /**
     * Font number last selected by renderFeed; it is also the byte written by that method.
     */
    public int font = 0;

    /**
     * Ends the current line by appending CR LF to the last list entry; an empty list has no entry
     * to extend, so an empty entry is added instead and no line break is written.
     */
    @Override
    public List<byte[]> renderReset(List<byte[]> buffer) {
        // new line

        if (buffer.size() > 0) newLine(buffer);
        else buffer.add(new byte[]{});

        return buffer;
    }


    /**
     * Only the listed escape names, which end a line, reach renderReset; every other value,
     * ordinary text included, leaves the list unchanged.
     */
    @Override
    public List<byte[]> renderText(List<byte[]> buffer, String value) {

        // These commands terminate the current line
        if (value.equals(EscapeType.ESC_P.toString()) ||
                value.equals(EscapeType.ESC_FP.toString()) ||
                value.equals(EscapeType.ESC_SP.toString()) ||
                value.equals(EscapeType.ESC_LF.toString()) ||
                value.equals(EscapeType.ESC_UF.toString()) ||
                value.equals(EscapeType.ESC_B.toString()) ||
                value.equals(EscapeType.ESC_TL.toString()) ||
                value.equals(EscapeType.ESC_BL.toString())) {
            renderReset(buffer);
        }
        return buffer;
    }

    /**
     * Scans the text for ESC characters (code 27), copies plain text through, and replaces each
     * recognised escape sequence with ESC/POS control characters, then encodes everything at once
     * with encodeString. Sequence types with no branch below, or with an empty one, produce no
     * output, but their text is still skipped.
     */
    @Override
    public List<byte[]> renderWith(List<byte[]> buffer, String buf) {

        // An empty string adds nothing to the list, not even an empty entry.
        if (buf.length() == 0) return buffer;
        StringBuilder stringBuilder = new StringBuilder(128);
        String format = "";
        int length = buf.length();
        // length is refreshed from buf after every step, and the loop ends once buf has been
        // consumed.
        while (length > 0) {
            int next = buf.indexOf(27);
            // With no ESC left, the rest of buf is plain text and is copied whole.
            if (next == -1) {
                length = 0;
                stringBuilder.append(buf);
                buf = "";
            } else {
                if (next == 0) {
                    // At an ESC, parseEscape splits the sequence; as used here, element 0 is the
                    // type name, element 1 the full text to skip, element 2 is "!" when the
                    // attribute is switched off, and element 3 the numeric argument.
                    List<String> nav = this.parseEscape(buf);
                    // Fewer than three elements means the ESC starts no known sequence, so that
                    // single ESC character is kept as text and scanning resumes right after it.
                    if (nav.size() < 3) {
                        stringBuilder.append(buf.substring(0, 1));
                        buf = buf.substring(1);
                        length = buf.length();
                        continue;
                    }
                    String value = nav.get(0);
                    if (value.equals(EscapePrinter.EscapeType.ESC_BC.toString())) {
                        // Bold uses ESC E with 0 for off and 1 for on; the control bytes are built
                        // as chars inside the string and are encoded together with the surrounding
                        // text.
                        char b = nav.get(2).equals("!") ? 0 : (char) 1;
                        format = String.format("%cE%c", (byte) 0x001B, b);
                        stringBuilder.append(format);

                    } else if (value.equals(EscapePrinter.EscapeType.ESC_UC.toString())) {
                        // Underline uses ESC - with 0 when switched off, 2 when the argument is
                        // above 1, and 1 otherwise, including an empty argument; an argument of
                        // "2" gives ESC - 2.
                        char b = nav.get(2).equals("!") ? 0 :
                                nav.get(3).length() > 0 && Integer.valueOf(nav.get(3)) > 1 ? (char) 2 : (char) 1;
                        format = String.format("%c-%c", (byte) 0x001B, b);
                        stringBuilder.append(format);

                        // italic
                    } else if (value.equals(EscapePrinter.EscapeType.ESC_IC.toString())) {
                    } else if (value.equals(EscapePrinter.EscapeType.ESC_RC.toString())) {

                        //rev color
                    } else if (value.equals(EscapePrinter.EscapeType.ESC_RVC.toString())) {
                        // Reverse printing uses GS B with 0 for off and 1 for on.
                        char b = nav.get(2).equals("!") ? 0 : (char) 1;
                        format = String.format("%cB%c", (byte) 0x001D, b);
                        stringBuilder.append(format);

                    } else if (value.equals(EscapePrinter.EscapeType.ESC_SC.toString())) {
                    } else if (value.equals(EscapePrinter.EscapeType.ESC_1C.toString())) {
                        widthScale = 1;
                        heightScale = 1;
                        // GS ! takes width minus 1 in the high nibble and height minus 1 in the
                        // low nibble, so normal size is 0.
                        format = String.format("%c!%c", (byte) 0x001D, 0);
                        stringBuilder.append(format);

                    } else if (value.equals(EscapePrinter.EscapeType.ESC_2C.toString())) {
                        widthScale = 2;
                        heightScale = 1;
                        // 16 is (2 - 1) << 4 | (1 - 1): double width, normal height.
                        format = String.format("%c!%c", (byte) 0x001D, 16);
                        stringBuilder.append(format);

                    } else if (value.equals(EscapePrinter.EscapeType.ESC_3C.toString())) {
                        widthScale = 1;
                        heightScale = 2;
                        // 1 is (1 - 1) << 4 | (2 - 1): normal width, double height.
                        format = String.format("%c!%c", (byte) 0x001D, 1);
                        stringBuilder.append(format);

                    } else if (value.equals(EscapePrinter.EscapeType.ESC_4C.toString())) {
                        widthScale = 2;
                        heightScale = 2;
                        // 17 is (2 - 1) << 4 | (2 - 1): double in both directions.
                        format = String.format("%c!%c", (byte) 0x001D, 17);
                        stringBuilder.append(format);

                    } else if (value.equals(EscapePrinter.EscapeType.ESC_HC.toString())) {
                        // Integer.valueOf throws NumberFormatException for an empty or non-numeric
                        // argument; numeric values outside 1..8 fall back to 1.
                        int scale = Integer.valueOf(nav.get(3));
                        widthScale = (1 <= scale && scale <= 8) ? scale : 1;
                        // The size byte combines the new width with the height kept from earlier
                        // calls: width 3 after a double-height escape gives (2 << 4) | 1 = 0x21.
                        char b = (char) ((widthScale - 1) << 4 | (heightScale - 1));
                        format = String.format("%c!%c", (byte) 0x001D, b);
                        stringBuilder.append(format);

                    } else if (value.equals(EscapePrinter.EscapeType.ESC_VC.toString())) {
                        // Mirrors the horizontal case: height 4 with width 1 gives (0 << 4) | 3 =
                        // 3, and an argument of 9 resets the height to 1.
                        int scale = Integer.valueOf(nav.get(3));
                        heightScale = (1 <= scale && scale <= 8) ? scale : 1;
                        char b = (char) ((widthScale - 1) << 4 | (heightScale - 1));
                        format = String.format("%c!%c", (byte) 0x001D, b);
                        stringBuilder.append(format);
                    } else if (value.equals(EscapePrinter.EscapeType.ESC_FC.toString())) {

                        //align
                    } else if (value.equals(EscapePrinter.EscapeType.ESC_CA.toString())
                            || value.equals(EscapePrinter.EscapeType.ESC_RA.toString())
                            || value.equals(EscapePrinter.EscapeType.ESC_LA.toString())
                    ) {

                        // reset character size and fonts
                    } else if (value.equals(EscapePrinter.EscapeType.ESC_N.toString())) {

                        // Both scales return to 1 so later size escapes start from 1x1, then
                        // normal size, bold off, underline off and reverse off are written in that
                        // order.
                        widthScale = 1;
                        heightScale = 1;

                        stringBuilder.append(String.format("%c!%c", (byte) 0x001D, 0));
                        stringBuilder.append(String.format("%cE%c", (byte) 0x001B, 0));
                        stringBuilder.append(String.format("%c-%c", (byte) 0x001B, 0));
                        format = String.format("%cB%c", (byte) 0x001D, 0);
                        stringBuilder.append(format);

                    } else if (value.equals(EscapePrinter.EscapeType.ESC_TBC.toString())
                            || value.equals(EscapePrinter.EscapeType.ESC_TPC.toString())
                    ) {
                    } else if (value.equals(EscapePrinter.EscapeType.ESC_STC.toString())) {
                    }

                    // The whole escape text as measured by parseEscape is skipped, whether or not
                    // its type produced output.
                    buf = buf.substring(nav.get(1).length());


                } else {
                    // Text before the next ESC is copied as is, and the next pass then starts at
                    // that ESC with next equal to 0.
                    stringBuilder.append(buf.substring(0, next));
                    buf = buf.substring(next);

                }

                length = buf.length();
            }
        }

        // Encoding once at the end keeps control characters and text in a single array; when
        // encodeString yields no bytes, nothing is added to the list.
        byte[] bytes = this.encodeString(stringBuilder.toString());
        if (bytes.length > 0) buffer.add(bytes);
        return buffer;
    }

    /**
     * Writes a complete barcode block: HRI font, HRI position, bar height, then GS k with a system
     * byte, the length and the data. The system byte depends on the BarType ordinal and on the
     * code length; when the length does not fit, the list is returned unchanged, without even a
     * line break.
     */
    @Override
    public List<byte[]> renderBarcode(List<byte[]> buffer, BarType type, int width, int height,
                                            BarAlignment alignment, HriPosition hriPosition, String code) {
        // The data loop below reads bytes[i] for each character position i of code, taking one
        // encoded byte per character.
        byte[] bytes = encoder.encode(code);
        Integer length = code.length();

        // Barcode system for GS k, 0 when the length does not fit the type
        int system;
        // Length rules by ordinal: 0 and 1 need 11 or 12 characters, 2 needs 7 or 8, 3 needs 12 or
        // 13, 4 needs an even non-zero length, and 5 to 8 need at least one character. Ordinal 4
        // with "1234" gives 70, while "123" gives 0 and nothing is written.
        switch (type.ordinal()) {
            case 0:
                system = 11 <= length && length <= 12 ? 65 : 0;
                break;
            case 1:
                system = 11 <= length && length <= 12 ? 66 : 0;
                break;
            case 2:
                system = 7 <= length && length <= 8 ? 68 : 0;
                break;
            case 3:
                system = 12 <= length && length <= 13 ? 67 : 0;
                break;
            case 4:
                system = 1 <= length && length % 2 == 0 ? 70 : 0;
                break;
            case 5:
                system = 1 <= length ? 71 : 0;
                break;
            case 6:
                system = 1 <= length ? 69 : 0;
                break;
            case 7:
                system = 1 <= length ? 72 : 0;
                break;
            case 8:
                system = 1 <= length ? 73 : 0;
                break;
            default:
                system = 0;
                break;
        }
        if (system != 0) {
            // The whole command is collected in one stream so an invalid character can discard all
            // of it with a single reset.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // HRI font
            stream.write(0x1D);
            stream.write(0x66);
            stream.write(0);
            // HRI position
            stream.write(0x1D);
            stream.write(0x48);
            // Maps the HriPosition ordinal to the byte after GS H: ordinal 1 writes 1, ordinal 2
            // writes 2, and every other ordinal writes 0.
            int position = hriPosition.ordinal();
            if (position != 1) {
                if (position != 2) {
                    stream.write(0);
                } else {
                    stream.write(2);
                }
            } else {
                stream.write(1);
            }
            // byteValue keeps only the low 8 bits, so a height of 300 goes out as 44; the length
            // byte written after the system byte is truncated the same way.
            Integer barHeight = height;
            stream.write(0x1D);
            stream.write(0x68);
            stream.write(barHeight.byteValue());
            stream.write(0x1D);
            stream.write(0x6B);
            stream.write(system);
            stream.write(length.byteValue());
            // Each byte is checked against the character set of the chosen system before it is
            // written; systems 65 to 68 and 70 accept only ASCII digits.
            for (int i = 0; i < length; i++) {
                byte c = bytes[i];
                boolean valid;
                switch (system) {
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 70:
                        valid = 48 <= c && c <= 57;
                        break;
                    case 69:
                        // System 69 accepts digits, uppercase A to Z, space and the symbols $ % +
                        // - . /.
                        valid = 48 <= c && c <= 57 || 65 <= c && c <= 90 || c == 32 || c == 36
                                || c == 37 || c == 43 || c == 45 || c == 46 || c == 47;
                        break;
                    case 71:
                        // System 71 accepts digits, A to D and the symbols $ % + - . / :.
                        valid = 48 <= c && c <= 57 || 65 <= c && c <= 68 || c == 36 || c == 37
                                || c == 43 || c == 45 || c == 46 || c == 47 || c == 58;
                        break;
                    case 72:
                    case 73:
                        // Java bytes are signed, so c >= 0 accepts 0x00 to 0x7F and rejects
                        // everything from 0x80 up.
                        valid = c >= 0;
                        break;
                    default:
                        valid = false;
                        break;
                }
                // Characters the barcode system cannot encode drop the whole command
                if (!valid) {
                    // reset empties the stream, header included, so one invalid character discards
                    // the whole barcode command; the line break and an empty entry are still added
                    // below.
                    stream.reset();
                    break;
                }
                stream.write(bytes[i]);
            }
            // Ends the current line so the barcode block follows a line break; skipped on an empty
            // list because newLine needs a last entry.
            if (buffer.size() > 0) newLine(buffer);
            buffer.add(stream.toByteArray());
            return buffer;
        }
        return buffer;
    }

    /**
     * Builds one FS q command (0x1C 0x71) for all bitmaps: a count byte, then for each image its
     * width and height in units of 8 dots as low and high bytes, followed by its pixels packed
     * column by column, 8 vertical dots per byte with the top dot in bit 7.
     */
    @Override
    public byte[] encodeBitmaps(Bitmap[] bitmaps) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] temp;
        byte[] result;
        stream.write(0x1C);
        stream.write(0x71);
        // write(int) keeps only the low 8 bits of the count, so 256 bitmaps would be announced as
        // 0.
        stream.write(bitmaps.length);
        for (int i = 0; i < bitmaps.length; i++) {
            int width;
            int height;

            try {
                width = bitmaps[i].getWidth();
                height = bitmaps[i].getHeight();
                // A 384x64 bitmap gives 384 / 8 = 48 as the width bytes 48, 0 and 64 / 8 = 8 as
                // the height bytes 8, 0.
                stream.write((width / 8) % 256);
                stream.write((width / 8) / 256);
                stream.write((height / 8) % 256);
                stream.write((height / 8) / 256);


                Bitmap bmp = bitmaps[i];
                // Converting the bitmap to grayscale
                int w = bmp.getWidth();
                int h = bmp.getHeight();

                // Images must have a pixel width and height that are multiples of 8.
                if (w % 8 != 0 || h % 8 != 0) {
                    // A side that is not a multiple of 8 still leaves its header written above,
                    // but the image then contributes no pixel bytes.
                    temp = new byte[0];
                } else {

                    // Array of pixels in the picture
                    int totPixels = w * h;
                    int[] pixels = new int[totPixels];
                    // getPixels fills the array row by row with stride w, so pixel (x, y) sits at
                    // y * w + x, the index used below.
                    bmp.getPixels(pixels, 0, w, 0, 0, w, h);

                    temp = new byte[totPixels];

                    // For each pixel in the image
                    for (int y = 0; y < h; y++)
                        for (int x = 0; x < w; x++) {
                            int pix = y * w + x;
                            int argbSource = pixels[pix];
                            // Reading the color of the pixel
                            int red = Color.red(argbSource) * 299,
                                    green = Color.green(argbSource) * 587,
                                    blue = Color.blue(argbSource) * 114;
                            // Calculating the brightness (luminance)
                            int luminance = (red + green + blue) / 1000;
                            // The grey level is a weighted sum with 299, 587 and 114 per thousand:
                            // pure red (255, 0, 0) gives 255 * 299 / 1000 = 76 and pure white
                            // gives 255; the clamp bounds the value to byte range before it is
                            // stored.
                            if (luminance < 0)
                                luminance = 0;
                            else if (luminance > 255)
                                luminance = 255;
                            // Stored as a signed byte, so grey levels above 127 read back as
                            // negative; the packing loop masks with 0xff before comparing.
                            temp[pix] = (byte) luminance;
                        }


                }

                // Packing the pixels column by column, 8 vertical pixels per byte; with no grey
                // levels (a side not a multiple of 8) there is nothing to pack
                if (temp.length == 0) {
                    result = new byte[0];
                } else {
                    // height / 8 bytes per column times width columns; the 384x64 example needs 8
                    // * 384 = 3072 bytes.
                    result = new byte[height / 8 * width];
                    int currentByte = 0;

                    // Columns in the outer loop and rows in the inner loop give column-major
                    // order; bitsLeft counts down from 8 so the first of each group of 8 rows
                    // lands in bit 7.
                    for (int x = 0; x < width; x++) {
                        int bitsLeft = 8;
                        int value = 0;
                        for (int y = 0; y < height; y++) {
                            // Pixels brighter than the threshold stay unset
                            int bit = (temp[y * width + x] & 0xff) > 200 ? 0 : 1;
                            // Grey levels above 200 stay white with bit 0, while 200 or darker,
                            // such as the red example at 76, sets the bit.
                            bitsLeft--;
                            value |= bit << bitsLeft;
                            // After every 8th row the byte is stored and the accumulator restarts;
                            // since height is a multiple of 8 on this path, no partial byte is
                            // left at the end of a column.
                            if (bitsLeft == 0) {
                                result[currentByte] = (byte) value;
                                currentByte++;
                                bitsLeft = 8;
                                value = 0;
                            }
                        }
                    }

                }

                // OutputStream declares write(byte[]) as throwing IOException, hence the try; the
                // catch sits inside the loop, so the remaining bitmaps are still processed.
                stream.write(result);
            } catch (IOException e) {

            }

        }

        // The result holds a single command and is returned to the caller instead of being
        // appended to a list.
        return stream.toByteArray();
    }


    /**
     * angle is first used as a key into images: a stored raster is printed with GS v 0 (0x1D 0x76
     * 0x30 0x30); otherwise a value from 1 to 10 is sent as image number n in 0x1C 0x70 n 0x30,
     * and any other value adds nothing.
     */
    @Override
    public List<byte[]> renderRotate(List<byte[]> buffer, int angle) {
        if (this.images.containsKey(angle)) {
            if (buffer.size() > 0) newLine(buffer);
            Raster raster = this.images.get(angle);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(0x1D);
            stream.write(0x76);
            stream.write(0x30);
            stream.write(0x30);
            // The header gives bytes per row (width / 8) and then the height in dots, each as low
            // and high byte; a 384x200 raster gives 48, 0, 200, 0.
            stream.write((raster.width / 8) % 256);
            stream.write((raster.width / 8) / 256);
            stream.write(raster.height % 256);
            stream.write(raster.height / 256);

            try {
                stream.write(raster.data);
                // The margin is set to 0 just for the image command and restored afterwards; the 1
                // to 10 branch below uses the same bracket.
                int cached_left = this.mode;
                this.setLeftMargin(buffer, 0);

                buffer.add(stream.toByteArray());
                this.setLeftMargin(buffer, cached_left);
            } catch (IOException e) {

            }

            return buffer;
        } else if (angle >= 1 && 10 >= angle) {
            byte[] bytes = new byte[4];
            bytes[0] = (byte) 0x001C;
            bytes[1] = (byte) 0x0070;
            bytes[2] = (byte) angle;
            bytes[3] = (byte) 0x0030;

            int cached_left = this.mode;
            this.setLeftMargin(buffer, 0);

            buffer.add(bytes);
            this.setLeftMargin(buffer, cached_left);
        }
        return buffer;
    }

    /**
     * Encodes code as a QR symbol and prints it as raster slices; scale picks a version 4, 5 or 6
     * symbol, with any other value treated as 4, and is also handed to renderBitImage and
     * computeOffset.
     */
    @Override
    public List<byte[]> renderQrCode(List<byte[]> buffer, BarType type, int unused,
                                      int scale, int heightScale, int align, int hri, BarAlignment text, String code) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The QrCodeEncoder is built on this printer's encoder, and its fields carry the segment
        // count, bit count and codeword buffers between the steps below.
        QrCodeEncoder qr = new QrCodeEncoder(this.encoder);
        encodeString(stream.toString());
        // The one-element arrays hold the bytes per raster row and the number of raster rows until
        // the printing loop reads them back.
        int[] rowBytesHolder = new int[1];
        int[] rowCountHolder = new int[1];

        // Module count of the symbol for versions 4, 5 and 6
        int modules = 33;
        // Maps scale to the module count 17 + 4 * version: 33 for 4, 37 for 5 and 41 for 6, with
        // any other scale keeping 33.
        if (scale != 4) {
            if (scale != 5) {
                if (scale == 6) {
                    modules = 41;
                }
            } else {
                modules = 37;
            }
        }

        // The raster height in rows is capacityFactor times the module count, rounded up to a
        // multiple of 24 and then of 28; with a capacityFactor of 4 and 33 modules, 132 becomes
        // 144 and then 168, which splits into seven 24-row slices.
        int width = qr.capacityFactor * modules;
        if (width % 24 != 0) width = (width / 24 + 1) * 24;
        if (width % 28 != 0) width = (width / 28 + 1) * 28;

        // The & binds after the additions, so this is modules / 2 - 1: 15 for 33 modules, 17 for
        // 37 and 19 for 41, used as the bytes per raster row.
        byte copyStride = (byte) (modules / 2 + 1 - 3 + 1 & 0xff);
        qr.copyStride = copyStride;
        rowBytesHolder[0] = copyStride;
        rowCountHolder[0] = width;
        // One buffer for the whole raster, width rows of copyStride bytes each, which
        // renderBitImage fills.
        byte[] printData = new byte[width * copyStride];
        // requestedVersion is always 4, 5 or 6 here, so the version group below starts at 0.
        int requestedVersion = scale != 4 && scale != 5 && scale != 6 ? 4 : scale;
        // Only the text before the first carriage return is encoded: "ABC\rDEF" encodes "ABC", and
        // an input starting with "\r" leaves an empty string and status 0.
        String inputString = code.split("\r")[0];
        byte[] dataBits = qr.dataBits;
        char[][] moduleGrid = {};
        // resultBuffer holds the data bit stream and later the padded data codewords; ecBuffer is
        // scratch space for one block's error-correction codewords.
        byte[] resultBuffer = new byte[2956];
        byte[] ecBuffer = new byte[153];
        // The error-correction level index is fixed at 1, and the capacity and block tables below
        // are read at the same index.
        qr.eccLevel = 1;
        qr.maskPattern = -1;
        int length = inputString.length();
        int status;
        // Empty input skips encoding and sets status 0; otherwise status ends as 1 only when the
        // symbol is built and stays -1 when the data cannot be placed.
        if (length != 0) {
            // Version group: 0 for versions 1-9, 1 for 10-26, 2 for 27-40
            int version;
            if (requestedVersion >= 27) {
                version = 2;
            } else if (requestedVersion >= 10) {
                version = 1;
            } else {
                version = 0;
            }
            int symbolVersion;
            // Each pass of versionLoop segments and encodes the whole input again with the
            // count-field widths of one version group; if no version of that group holds the
            // result, the next group is tried, and past group 2 the loop gives up with
            // symbolVersion 0.
            versionLoop:
            while (true) {
                if (version > 2) {
                    status = -1;
                    symbolVersion = 0;
                    break;
                }
                char[] charArray = inputString.toCharArray();
                // Character-count field widths per version group, indexed by version: a numeric
                // run in versions 1-9 has a 10-bit count, a byte run 8 bits.
                int[] numericCountBits = {10, 12, 14};
                int[] alphanumericCountBits = {9, 11, 13};
                int[] byteCountBits = {8, 16, 16};
                int[] kanjiCountBits = {8, 10, 12};
                // currentMode and currentSize describe runs of characters sharing one encoding
                // mode, one entry per run; they are rebuilt on every pass, so merges from an
                // earlier group never carry over.
                byte[] currentMode = new byte[2956];
                int[] currentSize = new int[2956];
                int sizeCount = currentSize.length;
                for (int n = 0; n < sizeCount; n++) {
                    currentSize[n] = 0;
                }
                // While scanning, segmentCount is the index of the run being extended; after the
                // last character it is incremented to become the number of runs.
                qr.segmentCount = 0;
                int pos = 0;
                encodeLoop:
                while (true) {
                    boolean encoded;
                    // Each character either extends the current run when its mode matches or opens
                    // a new run, and pos advances only in those two cases.
                    if (pos < length) {
                        char c = charArray[pos];
                        String charString = String.valueOf(c);
                        boolean kanji;
                        try {
                            byte[] charBytes = qr.encodeString(charString);
                            // A character counts as kanji when its encoded first byte lies in
                            // 0x81-0x9F or 0xE0-0xEB, with further limits on the second byte after
                            // 0x9F and 0xEB; a null result or any exception while encoding or
                            // indexing makes it non-kanji.
                            kanji = charBytes != null
                                    && ((charBytes[0] & 0xff) >= 129 && (charBytes[0] & 0xff) <= 159
                                    || (charBytes[0] & 0xff) >= 224 && (charBytes[0] & 0xff) <= 235)
                                    && (charBytes[0] & 0xff) >= 64
                                    && ((charBytes[0] & 0xff) != 159 || (charBytes[1] & 0xff) <= 252)
                                    && ((charBytes[0] & 0xff) != 235 || (charBytes[1] & 0xff) <= 191);
                        } catch (Exception e) {
                            kanji = false;
                        }

                        // 0: numeric, 1: alphanumeric, 2: byte, 3: kanji
                        int charMode;
                        // The tests run in this order, so a digit is numeric even though it also
                        // matches the alphanumeric set, and kanji is checked before both.
                        if (kanji) {
                            charMode = 3;
                        } else if (c >= '0' && c <= '9') {
                            charMode = 0;
                        } else if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c == ' ' || c == '$'
                                || c == '%' || c == '*' || c == '+' || c == '-' || c == '.' || c == '/'
                                || c == ':') {
                            charMode = 1;
                        } else {
                            charMode = 2;
                        }

                        // The first character sets the mode of run 0; a new byte array is
                        // zero-filled, so run 0 would otherwise start as numeric.
                        if (pos == 0) {
                            currentMode[0] = (byte) charMode;
                        }
                        int segment = qr.segmentCount;
                        if (currentMode[segment] == charMode) {
                            currentSize[qr.segmentCount]++;
                            pos++;
                            continue;
                        }
                        // At most 2956 runs fit the arrays; a character that would open run 2956
                        // ends the scan with encoded false, which moves on to the next version
                        // group.
                        if (++segment < 2956) {
                            qr.segmentCount = segment;
                            currentMode[segment] = (byte) charMode;
                            currentSize[qr.segmentCount]++;
                            pos++;
                            continue;
                        }
                        encoded = false;
                        status = -1;
                    } else {
                        qr.segmentCount++;

                        // Merge numeric and alphanumeric neighbours where it saves bits
                        int seg = 0;
                        // First merge pass: a numeric run next to an alphanumeric run is
                        // reconsidered when coding them apart costs more bits, as reported by
                        // qr.bitOffsetFor, than one alphanumeric run of both; seg advances only
                        // when no merge happens, so the same position is checked again after each
                        // merge.
                        while (seg < qr.segmentCount - 1) {
                            if (currentMode[seg] == 0 && currentMode[seg + 1] == 1
                                    || currentMode[seg] == 1 && currentMode[seg + 1] == 0) {
                                int firstCost = qr.bitOffsetFor(currentMode[seg], currentSize[seg], version);
                                int next = seg + 1;
                                int separateCost = qr.bitOffsetFor(currentMode[next], currentSize[next], version) + firstCost;
                                int mergedCost = qr.bitOffsetFor((byte) 1, currentSize[seg] + currentSize[next], version);
                                if (separateCost > mergedCost) {
                                    int leftCost;
                                    // leftCost stays non-zero only when the previous run is byte
                                    // mode and folding seg into it costs no more than keeping it
                                    // and doing the alphanumeric merge; rightCost applies the same
                                    // test to folding next into a byte run after it.
                                    if (seg >= 1) {
                                        int prev = seg - 1;
                                        if (currentMode[prev] == 2) {
                                            int byteCost = qr.bitOffsetFor((byte) 2, currentSize[prev] + currentSize[seg], version);
                                            leftCost = qr.bitOffsetFor(currentMode[next], currentSize[next], version) + byteCost;
                                            if (leftCost > qr.bitOffsetFor((byte) 2, currentSize[prev], version) + mergedCost) {
                                                leftCost = 0;
                                            }
                                        } else {
                                            leftCost = 0;
                                        }
                                    } else {
                                        leftCost = 0;
                                    }
                                    int rightCost;
                                    if (seg < qr.segmentCount - 2) {
                                        int after = seg + 2;
                                        if (currentMode[after] == 2) {
                                            rightCost = qr.bitOffsetFor(currentMode[seg], currentSize[seg], version)
                                                    + qr.bitOffsetFor((byte) 2, currentSize[next] + currentSize[after], version);
                                            if (rightCost > qr.bitOffsetFor((byte) 2, currentSize[after], version) + mergedCost) {
                                                rightCost = 0;
                                            }
                                        } else {
                                            rightCost = 0;
                                        }
                                    } else {
                                        rightCost = 0;
                                    }
                                    // direction -1 folds seg into the byte run before it, 1 turns
                                    // next into byte mode and joins the byte run after it, and 0
                                    // falls through to the alphanumeric merge; when both byte
                                    // options qualify, 1 is chosen whenever leftCost is at least
                                    // rightCost.
                                    int direction;
                                    if (leftCost != 0 && rightCost != 0) {
                                        direction = leftCost >= rightCost ? 1 : -1;
                                    } else if (leftCost == 0) {
                                        direction = rightCost != 0 ? 1 : 0;
                                    } else {
                                        direction = -1;
                                    }
                                    if (direction != 0) {
                                        if (direction == -1) {
                                            // Folding seg into the previous run and shifting every
                                            // later run left by one keeps the arrays dense;
                                            // segmentCount drops by one below.
                                            currentSize[seg - 1] += currentSize[seg];
                                            for (int m = seg; m < qr.segmentCount - 1; m++) {
                                                currentMode[m] = currentMode[m + 1];
                                                currentSize[m] = currentSize[m + 1];
                                            }
                                        } else {
                                            currentMode[next] = 2;
                                            int after = seg + 2;
                                            currentSize[next] += currentSize[after];
                                            for (int m = after; m < qr.segmentCount - 1; m++) {
                                                currentMode[m] = currentMode[m + 1];
                                                currentSize[m] = currentSize[m + 1];
                                            }
                                        }
                                        qr.segmentCount--;
                                        continue;
                                    }
                                    // Alphanumeric merge: a following alphanumeric run is first
                                    // added into next, then seg becomes alphanumeric with next's
                                    // characters, then seg joins an alphanumeric run before it.
                                    // Alphanumeric "AB", numeric "12", alphanumeric "C" thus
                                    // become one alphanumeric run of 5.
                                    if (seg < qr.segmentCount - 2) {
                                        int after = seg + 2;
                                        if (currentMode[after] == 1) {
                                            currentSize[next] += currentSize[after];
                                            for (int m = after; m < qr.segmentCount - 1; m++) {
                                                currentMode[m] = currentMode[m + 1];
                                                currentSize[m] = currentSize[m + 1];
                                            }
                                            qr.segmentCount--;
                                        }
                                    }
                                    currentMode[seg] = 1;
                                    currentSize[seg] += currentSize[next];
                                    for (int m = next; m < qr.segmentCount - 1; m++) {
                                        currentMode[m] = currentMode[m + 1];
                                        currentSize[m] = currentSize[m + 1];
                                    }
                                    qr.segmentCount--;
                                    if (seg >= 1) {
                                        int prev = seg - 1;
                                        if (currentMode[prev] == 1) {
                                            currentSize[prev] += currentSize[seg];
                                            for (int m = seg; m < qr.segmentCount - 1; m++) {
                                                currentMode[m] = currentMode[m + 1];
                                                currentSize[m] = currentSize[m + 1];
                                            }
                                            qr.segmentCount--;
                                        }
                                    }
                                    continue;
                                }
                            }
                            seg++;
                        }

                        // Merge neighbours into byte mode where it saves bits
                        int index = 0;
                        // Second merge pass: two neighbouring runs are joined into one byte run
                        // when that costs fewer bits than keeping them apart.
                        while (index < qr.segmentCount - 1) {
                            int firstCost = qr.bitOffsetFor(currentMode[index], currentSize[index], version);
                            int next = index + 1;
                            int separateCost = qr.bitOffsetFor(currentMode[next], currentSize[next], version) + firstCost;
                            int byteCost = qr.bitOffsetFor((byte) 2, currentSize[index] + currentSize[next], version);
                            // Adjust byte mode cost when it joins an existing byte run.
                            if (index >= 1 && currentMode[index - 1] == 2) {
                                // Each byte-mode neighbour lowers the estimate by its count-field
                                // width plus 4 mode bits, the header that joining it removes; in
                                // versions 1-9 that is 8 + 4 = 12 bits per neighbour.
                                byteCost -= byteCountBits[version] + 4;
                            }
                            if (index < qr.segmentCount - 2 && currentMode[index + 2] == 2) {
                                byteCost -= byteCountBits[version] + 4;
                            }
                            if (separateCost > byteCost) {
                                // A byte run before index is absorbed first and index moves back
                                // onto it; then a byte run two places ahead is added into the run
                                // after index, and finally index absorbs that run and becomes byte
                                // mode.
                                if (index >= 1) {
                                    int prev = index - 1;
                                    if (currentMode[prev] == 2) {
                                        currentSize[prev] += currentSize[index];
                                        for (int m = index; m < qr.segmentCount - 1; m++) {
                                            currentMode[m] = currentMode[m + 1];
                                            currentSize[m] = currentSize[m + 1];
                                        }
                                        qr.segmentCount--;
                                        index = prev;
                                    }
                                }
                                if (index < qr.segmentCount - 2) {
                                    int after = index + 2;
                                    if (currentMode[after] == 2) {
                                        currentSize[index + 1] += currentSize[after];
                                        for (int m = after; m < qr.segmentCount - 1; m++) {
                                            currentMode[m] = currentMode[m + 1];
                                            currentSize[m] = currentSize[m + 1];
                                        }
                                        qr.segmentCount--;
                                    }
                                }
                                currentMode[index] = 2;
                                int following = index + 1;
                                currentSize[index] += currentSize[following];
                                for (int m = following; m < qr.segmentCount - 1; m++) {
                                    currentMode[m] = currentMode[m + 1];
                                    currentSize[m] = currentSize[m + 1];
                                }
                                qr.segmentCount--;
                                // Stepping back one run lets the new, larger byte run be compared
                                // with its left neighbour again.
                                if (index >= 1) {
                                    index--;
                                }
                                continue;
                            }
                            index = next;
                        }

                        // Writing the segments into the bit stream
                        qr.bitCount = 0;
                        // bitCount restarts at 0 for each version group, and resultBuffer is
                        // cleared before the runs are written again.
                        qr.clearBytes(resultBuffer, resultBuffer.length);
                        int charPos = 0;
                        // charPos walks the input in step with the runs, each run consuming
                        // currentSize[s] characters.
                        for (int s = 0; s < qr.segmentCount; s++) {
                            int bitPos = qr.bitCount;
                            // A bit position of -1 from appendBits ends the loop, and the encoded
                            // check below then treats the attempt as failed.
                            if (bitPos == -1) {
                                break;
                            }
                            int consumed;
                            // Numeric run: mode indicator 1 in 4 bits, the count, then digits in
                            // groups of three as 10-bit values, a trailing pair as 7 bits and a
                            // single trailing digit as 4 bits.
                            if (currentMode[s] == 0) {
                                qr.bitCount = qr.appendBits(bitPos, 1, 4, resultBuffer);
                                qr.bitCount = qr.appendBits(qr.bitCount, (short) currentSize[s], numericCountBits[version], resultBuffer);
                                // With "12345", c = 0 writes 123 in 10 bits and c = 3 equals size
                                // - 2, so 45 goes out in 7 bits; with "1234", c = 3 equals size -
                                // 1, 4 goes out in 4 bits, and the continue skips the shared
                                // assignment at the loop end.
                                for (int c = 0; c < currentSize[s]; c += 3) {
                                    int bits;
                                    if (c < currentSize[s] - 2) {
                                        int p = charPos + c;
                                        int hundreds = (charArray[p] - 48) * 100;
                                        int tens = (charArray[p + 1] - 48) * 10 + hundreds;
                                        short value = (short) (charArray[p + 2] - 48 + tens);
                                        bits = qr.appendBits(qr.bitCount, value, 10, resultBuffer);
                                    } else {
                                        if (c != currentSize[s] - 2) {
                                            if (c == currentSize[s] - 1) {
                                                short value = (short) (charArray[charPos + c] - 48);
                                                qr.bitCount = qr.appendBits(qr.bitCount, value, 4, resultBuffer);
                                            }
                                            continue;
                                        }
                                        int p = charPos + c;
                                        int tens = (charArray[p] - 48) * 10;
                                        short value = (short) (charArray[p + 1] - 48 + tens);
                                        bits = qr.appendBits(qr.bitCount, value, 7, resultBuffer);
                                    }
                                    qr.bitCount = bits;
                                }
                                consumed = currentSize[s];
                            } else if (currentMode[s] == 1) {
                                // Alphanumeric run: mode indicator 2, the count, then pairs as
                                // first value * 45 + second value in 11 bits and a lone last
                                // character in 6 bits, using values from qr.alphanumericValue.
                                qr.bitCount = qr.appendBits(bitPos, 2, 4, resultBuffer);
                                qr.bitCount = qr.appendBits(qr.bitCount, (short) currentSize[s], alphanumericCountBits[version], resultBuffer);
                                for (int c = 0; c < currentSize[s]; c += 2) {
                                    short value;
                                    int start;
                                    int bitCount;
                                    if (c < currentSize[s] - 1) {
                                        int p = charPos + c;
                                        int high = qr.alphanumericValue(charArray[p]) * 45;
                                        value = (short) (qr.alphanumericValue(charArray[p + 1]) + high);
                                        start = qr.bitCount;
                                        bitCount = 11;
                                    } else {
                                        value = (short) qr.alphanumericValue(charArray[charPos + c]);
                                        start = qr.bitCount;
                                        bitCount = 6;
                                    }
                                    qr.bitCount = qr.appendBits(start, value, bitCount, resultBuffer);
                                }
                                consumed = currentSize[s];
                            } else if (currentMode[s] == 2) {
                                // Byte run: mode indicator 4, the count, then 8 bits per character
                                // taken from the char value itself rather than from an encoded
                                // byte.
                                qr.bitCount = qr.appendBits(bitPos, 4, 4, resultBuffer);
                                qr.bitCount = qr.appendBits(qr.bitCount, (short) currentSize[s], byteCountBits[version], resultBuffer);
                                for (int c = 0; c < currentSize[s]; c++) {
                                    qr.bitCount = qr.appendBits(qr.bitCount, (short) charArray[charPos + c], 8, resultBuffer);
                                }
                                consumed = currentSize[s];
                            } else {
                                // Kanji run: mode indicator 8, the count, and 13 bits per
                                // character computed from its two-byte encoding; a null encoding
                                // writes 0.
                                qr.bitCount = qr.appendBits(bitPos, 8, 4, resultBuffer);
                                qr.bitCount = qr.appendBits(qr.bitCount, (short) currentSize[s], kanjiCountBits[version], resultBuffer);
                                for (int c = 0; c < currentSize[s]; c++) {
                                    char kanjiChar = charArray[charPos + c];
                                    byte[] kanjiBytes = qr.encodeString(String.valueOf(kanjiChar));
                                    int value;
                                    if (kanjiBytes == null) {
                                        value = 0;
                                    } else {
                                        int shiftJis = ((kanjiBytes[0] & 0xff) << 8) + (kanjiBytes[1] & 0xff);
                                        // Codes from 0x8140 to 0x9FFC subtract 0x8140, others
                                        // subtract 0xC140, and the high byte of the difference
                                        // times 192 plus its low byte is the value: 0x935F -
                                        // 0x8140 = 0x121F, so 0x12 * 192 + 0x1F = 3456 + 31 =
                                        // 3487.
                                        int offset = shiftJis - (shiftJis >= 33088 && (0xffff & shiftJis) <= 40956 ? 33088 : 49472);
                                        value = (offset >> 8) * 192 + (offset & 0xff);
                                    }
                                    qr.bitCount = qr.appendBits(qr.bitCount, value, 13, resultBuffer);
                                }
                                consumed = currentSize[s];
                            }
                            charPos += consumed;
                        }
                        // status is set to -1 here and only becomes 1 once the symbol is built
                        // below.
                        int bitLength = qr.bitCount;
                        status = -1;
                        encoded = bitLength != -1;
                    }

                    // Smallest version of the group that holds the data
                    if (encoded) {
                        if (version == 0) {
                            for (symbolVersion = 1; symbolVersion <= 9; symbolVersion++) {
                                // (bitCount + 7) >> 3 rounds the bits up to whole codewords, so
                                // 100 bits need 13; the first version in the group whose data
                                // capacity holds them ends both loops with symbolVersion set.
                                if (qr.bitCount + 7 >> 3 <= QrCodeEncoder.versions[symbolVersion].dataCodewords[qr.eccLevel]) {
                                    break encodeLoop;
                                }
                            }
                        } else if (version == 1) {
                            for (symbolVersion = 10; symbolVersion <= 26; symbolVersion++) {
                                if (qr.bitCount + 7 >> 3 <= QrCodeEncoder.versions[symbolVersion].dataCodewords[qr.eccLevel]) {
                                    break encodeLoop;
                                }
                            }
                        } else if (version == 2) {
                            for (symbolVersion = 27; symbolVersion <= 40; symbolVersion++) {
                                if (qr.bitCount + 7 >> 3 <= QrCodeEncoder.versions[symbolVersion].dataCodewords[qr.eccLevel]) {
                                    break encodeLoop;
                                }
                            }
                        }
                    }
                    // Reached when encoding failed or no version in the group fits; the next group
                    // has wider count fields and larger versions.
                    version++;
                    continue versionLoop;
                }
                break;
            }
            build:
            {
                // symbolVersion 0 means nothing fit, so no symbol is built and status stays -1.
                if (symbolVersion != 0) {
                    if (requestedVersion == 0) {
                        qr.version = symbolVersion;
                    } else {
                        // The symbol is built at the requested version; when the data needs a
                        // larger version, construction is skipped and status stays -1.
                        if (symbolVersion > requestedVersion) {
                            break build;
                        }
                        qr.version = requestedVersion;
                    }
                    int dataCapacity = QrCodeEncoder.versions[qr.version].dataCodewords[1];

                    // Terminator and pad codewords
                    int terminator = (dataCapacity << 3) - qr.bitCount;
                    // Up to four zero bits end the data: with 80 data codewords (640 bits) and 630
                    // bits used, the 10 spare bits are cut to 4.
                    if (4 < terminator) {
                        terminator = 4;
                    }
                    if (terminator > 0) {
                        qr.bitCount = qr.appendBits(qr.bitCount, 0, terminator, resultBuffer);
                    }
                    byte pad = -20;
                    // Pad codewords fill the rest of the capacity from the first byte after the
                    // used bits, alternating 0xEC and 0x11: -20 (0xEC) becomes 17, and 17 becomes
                    // (byte) 236, which is -20 again.
                    for (int p = (qr.bitCount + 7) / 8; p < dataCapacity; p++) {
                        resultBuffer[p] = pad;
                        pad = (byte) ((pad == -20 ? 17 : 236) & 0xff);
                    }

                    // eccBytes receives the final interleaved codeword sequence of totalCodewords
                    // bytes, so it is cleared to that length first.
                    qr.symbolCount = QrCodeEncoder.versions[qr.version].totalCodewords;
                    qr.clearBytes(qr.eccBytes, qr.symbolCount);
                    QrCodeEncoder.VersionInfo[] table = QrCodeEncoder.versions;
                    int ver = qr.version;
                    // Block counts and per-block data sizes are read at index 1 of each group
                    // entry, the same fixed level as eccLevel.
                    int group1Blocks = table[ver].group1Blocks[1].count;
                    int group2Blocks = table[ver].group2Blocks[1].count;
                    int blockTotal = group1Blocks + group2Blocks;
                    int group1Data = table[ver].group1Blocks[1].dataCodewords;
                    int group2Data = table[ver].group2Blocks[1].dataCodewords;

                    // Interleaving the data codewords of all blocks
                    int source = 0;
                    int column = 0;
                    // Codeword k of block column goes to blockTotal * k + column; with two group-1
                    // blocks of 3 codewords, block 0 fills positions 0, 2, 4 and block 1 fills 1,
                    // 3, 5.
                    for (int block = 0; block < group1Blocks; block++) {
                        for (int k = 0; k < group1Data; k++) {
                            qr.eccBytes[blockTotal * k + column] = resultBuffer[source];
                            source++;
                        }
                        column++;
                    }
                    for (int block = 0; block < group2Blocks; block++) {
                        for (int k = 0; k < group2Data; k++) {
                            // Group-2 blocks follow the same pattern for their first group1Data
                            // codewords; a further codeword goes to blockTotal * group1Data +
                            // block.
                            if (k < group1Data) {
                                qr.eccBytes[blockTotal * k + column] = resultBuffer[source];
                            } else {
                                qr.eccBytes[blockTotal * group1Data + block] = resultBuffer[source];
                            }
                            source++;
                        }
                        column++;
                    }

                    // Error correction codewords of each block
                    int group1Ecc = table[ver].group1Blocks[1].eccCodewords - group1Data;
                    // The error-correction count per block is the table's eccCodewords field minus
                    // the block's data codewords.
                    int group2Ecc = table[ver].group2Blocks[1].eccCodewords - group2Data;
                    int dataOffset = 0;
                    int eccColumn = 0;
                    // Each block's data is copied into the cleared scratch buffer and passed to
                    // applyErrorCorrection, and the first group1Ecc bytes of the buffer are then
                    // interleaved after the data part at blockTotal * k + dataCapacity +
                    // eccColumn.
                    for (int block = 0; block < group1Blocks; block++) {
                        qr.clearBytes(ecBuffer, ecBuffer.length);
                        qr.copyBytes(ecBuffer, 0, resultBuffer, dataOffset, group1Data);
                        qr.applyErrorCorrection(ecBuffer, group1Data, group1Ecc, moduleGrid);
                        for (int k = 0; k < group1Ecc; k++) {
                            qr.eccBytes[blockTotal * k + dataCapacity + eccColumn] = ecBuffer[k];
                        }
                        dataOffset += group1Data;
                        eccColumn++;
                    }
                    for (int block = 0; block < group2Blocks; block++) {
                        qr.clearBytes(ecBuffer, ecBuffer.length);
                        // Group-2 blocks continue from the dataOffset reached after group 1,
                        // reading their data from qr.codewordBuffer.
                        qr.copyBytes(ecBuffer, 0, qr.codewordBuffer, dataOffset, group2Data);
                        qr.applyErrorCorrection(ecBuffer, group2Data, group2Ecc, moduleGrid);
                        for (int k = 0; k < group2Ecc; k++) {
                            qr.eccBytes[blockTotal * k + dataCapacity + eccColumn] = ecBuffer[k];
                        }
                        dataOffset += group2Data;
                        eccColumn++;
                    }
                    // Side length in modules, 17 + 4 per version: 33 for version 4, 37 for 5 and
                    // 41 for 6, matching the modules value chosen from scale.
                    qr.dimension = qr.version * 4 + 17;
                    qr.buildMatrix(dataBits);
                    // status 1 is set only after buildMatrix returns.
                    status = 1;
                }
            }
        } else {
            status = 0;
        }
        // The status is handed to the encoder through fillMode before renderBitImage draws into
        // printData at the given scale.
        qr.fillMode = status;
        int qrStatus = qr.fillMode;
        qr.renderBitImage(printData, scale);
        byte rowBytes = (byte) rowBytesHolder[0];
        int remainingRows = rowCountHolder[0];

        // Line spacing 0
        stream.write(27);
        // ESC 3 0 sets line spacing to zero before the slices so consecutive slices print without
        // gaps; ESC 2 at the end restores the default spacing.
        stream.write(51);
        stream.write(0);
        buffer.add(stream.toByteArray());
        stream.reset();

        int row = 0;
        // remainingRows counts down by 24 per slice, and row selects each slice's start at row *
        // 24 * rowBytes in printData.
        while (remainingRows > 0) {
            // Each slice buffer is 24 rows long, but only bitmapRows rows are copied and
            // announced, so a 170-row raster ends with a 2-row slice.
            byte[] bitmap = new byte[rowBytes * 24];
            byte bitmapRows = remainingRows < 24 ? (byte) (remainingRows & 0xff) : 24;
            System.arraycopy(printData, row * 24 * rowBytes, bitmap, 0, rowBytes * bitmapRows);
            remainingRows -= 24;
            row++;

            // Absolute print position
            stream.write(27);
            stream.write(36);
            // ESC $ (27 36) sets an absolute horizontal position with computeOffset as the low
            // byte and 0 as the high byte; write keeps only the low 8 bits of the offset.
            stream.write(qr.computeOffset(scale));
            stream.write(0);
            buffer.add(stream.toByteArray());
            stream.reset();
            // printRaster adds the GS v 0 command for this slice and a line feed, then sends the
            // current left margin again.
            printRaster(buffer, bitmap, rowBytes, bitmapRows);
        }
        stream.reset();
        // Default line spacing
        stream.write(0x1B);
        stream.write(0x32);
        buffer.add(stream.toByteArray());
        return buffer;
    }

    /**
     * Appends one GS v 0 raster command; width is bytes per row and height the row count, each
     * split into low and high bytes, so 300 rows give 44, 1. A line feed follows the image data,
     * and the margin from mode is sent again afterwards.
     */
    public List<byte[]> printRaster(List<byte[]> buffer, byte[] bitmap, int width, int height) {
        ByteArrayOutputStream barcodeOutput = new ByteArrayOutputStream();
        barcodeOutput.write(0x001D);
        barcodeOutput.write(0x0076);
        barcodeOutput.write(0x0030);
        barcodeOutput.write(0x0030);
        barcodeOutput.write(width % 256);
        barcodeOutput.write(width / 256);
        barcodeOutput.write(height % 256);
        barcodeOutput.write(height / 256);
        try {
            barcodeOutput.write(bitmap);
            barcodeOutput.write(0x000A);
            buffer.add(barcodeOutput.toByteArray());
            // setLeftMargin returns the list it was given, so the reassignment keeps buffer
            // pointing at the caller's list.
            buffer = setLeftMargin(buffer, this.mode);
        } catch (IOException io) {
        }
        return buffer;
    }

    @Override
    public List<byte[]> renderBytes(List<byte[]> buffer) {

        // Same margin bracket as renderInit: margin 0, an empty entry, then the margin cached from
        // mode.
        int cached_left = this.mode;
        this.setLeftMargin(buffer, 0);
        buffer.add(new byte[]{});
        this.setLeftMargin(buffer, cached_left);
        return buffer;
    }

    /**
     * Writes GS L (0x1D 0x4C) with the margin as low and high bytes, so 300 becomes 44, 1; values
     * of 0 or less send 0, 0 and values from 0xFFFF up send 0xFF, 0xFF. With enabled false nothing
     * is added, which turns every margin bracket into a no-op.
     */
    public final List<byte[]> setLeftMargin(List<byte[]> buffer, int nb) {
        if (!enabled) {
            return buffer;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(0x001D);
        stream.write(0x004C);
        byte low = 0, high = 0;
        if (nb <= 0) stream.write(low);
        else {
            if (0xFFFF > nb) {
                byte v = (byte) (nb % 256);
                stream.write(v);
                high = (byte) (nb / 256);
            } else stream.write(high = (byte) 0xFF);
        }
        stream.write(high);
        buffer.add(stream.toByteArray());
        return buffer;
    }

    /**
     * Appends CR LF to the last entry in place instead of adding an entry, so the break travels
     * with the preceding bytes; the list must not be empty, since get(-1) throws
     * IndexOutOfBoundsException, which is why callers check size first.
     */
    public final List<byte[]> newLine(List<byte[]> buffer) {

        int last = buffer.size() - 1;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            // OutputStream declares write(byte[]) as throwing IOException, hence the try; the old
            // entry's bytes are copied first so CR LF land after them.
            stream.write(buffer.get(last));
        } catch (IOException e) {
        }
        stream.write(0x000D);
        stream.write(0x000A);

        // set replaces the entry, so the list size stays the same.
        buffer.set(last, stream.toByteArray());
        return buffer;
    }


}
