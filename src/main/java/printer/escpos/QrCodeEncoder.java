package printer.escpos;

/**
 * Builds QR Code module matrices and renders them into printer bit-image lines.
 */
public class QrCodeEncoder {

    private static final int VERSION_INFO_COUNT = 40;

    /** Mask for the lowest 8 bits. */
    private static final int MASK_8_BITS = 0xFF;

    /** Per-version table rows: codeword counts, block sizes, alignment coordinates and block groups. */
    public static int[][] versionData = {};
    public static VersionInfo[] versions = new VersionInfo[VERSION_INFO_COUNT];
    /** Galois field exponent table. */
    public static char[] expTable = {};
    /** Galois field logarithm table. */
    public static char[] logTable = {};
    public static char[] polynomial0 = {};
    public static char[] polynomial1 = {};
    public static char[] polynomial2 = {};
    public static char[] polynomial3 = {};
    public static char[] polynomial4 = {};
    public static char[] polynomial5 = {};
    public static char[] polynomial6 = {};
    public static char[] polynomial7 = {};
    public static char[] polynomial8 = {};
    public static char[] polynomial9 = {};
    public static char[] polynomial10 = {};
    public static char[] polynomial11 = {};
    public static char[] polynomial12 = {};
    public static char[] polynomial13 = {};
    public static char[] polynomial14 = {};
    public static char[] polynomial15 = {};
    public static char[] polynomial16 = {};
    public static char[] polynomial17 = {};
    public static char[] polynomial18 = {};
    public static char[] polynomial19 = {};
    public static char[] polynomial20 = {};
    public static char[] polynomial21 = {};
    public static char[] polynomial22 = {};
    public static char[] polynomial23 = {};
    public static char[] polynomial24 = {};
    public static char[] polynomial25 = {};
    public static char[] polynomial26 = {};
    public static char[] polynomial27 = {};
    public static char[] polynomial28 = {};
    public static char[] polynomial29 = {};
    public static char[] polynomial30 = {};
    public static char[] polynomial31 = {};

    /** error correction level: 0=L, 1=M, 2=Q, 3=H */
    public int eccLevel;
    /** Version of the symbol. */
    public int version;
    /** Selected mask pattern, or -1 to pick the one with the lowest penalty. */
    public int maskPattern;
    /** Symbol dimension by side */
    public int dimension;
    /** number of data bits written so far */
    public int bitCount;
    /** number of encoding segments (numeric, alphanumeric, byte runs) */
    public int segmentCount;
    /** number of codewords placed into the matrix */
    public int symbolCount;
    /** row position reached by the last bit-image rendering */
    public char cursor;
    /** number of bytes per printer line */
    public byte copyStride = 72;
    public ModuleMatrix matrix = new ModuleMatrix();
    public byte[] dataBits = new byte[211];
    public byte[] codewordBuffer = new byte[2956];
    /** codewords placed into the matrix */
    public byte[] eccBytes = new byte[3706];
    /** printer dots per module */
    public int capacityFactor = 3;
    public char[] bitPatternOn = {};
    public char[] bitPatternOff = {};
    /** 1: render the data bits, -1: render a fill pattern */
    public int fillMode = 0;
    public CharsetEncoder encoder = null;

    static {
        char[][] tables = {};
    }

    /**
     * Renders the symbol of the given version into printer lines, each matrix
     * row written to three consecutive lines of the output.
     */
    public final int renderBitImage(byte[] output, int symbolVersion) {
        byte[] image = new byte[1770];
        int width = 33;
        if (symbolVersion != 4) {
            if (symbolVersion != 5) {
                if (symbolVersion == 6) {
                    width = 41;
                }
            } else {
                width = 37;
            }
        }
        dimension = width;
        clearBytes(image, image.length);
        this.cursor = '\0';
        int row = this.cursor;
        int line = 0;
        for (; row < dimension; row++) {
            int mode = this.fillMode;
            if (mode == 1) {
                byte carry = 0;
                int phase = 0;
                int column = 0;
                for (int x = 0; x < dimension; x++) {
                    byte value = carry;
                    if (getModule(dataBits, x, row)) {
                        value |= bitPatternOn[phase];
                        carry = (byte) (bitPatternOff[phase] & 0xff);
                    } else {
                        carry = 0;
                    }
                    int index = line * width + column;
                    image[index] = (byte) (value | image[index]);
                    if (phase == 2 || phase == 5 || phase == 7) {
                        column++;
                    }
                    if (phase == 7) {
                        phase = 0;
                    } else {
                        phase++;
                    }
                }
            } else if (mode == -1) {
                int start = line * width;
                int middle = width / 2;
                for (int k = start; k < image.length - start; k++) {
                    image[k] = -86;
                }
                image[start + middle] = -96;
            }
            line++;
        }
        this.cursor = (char) row;
        int offset = 0;
        for (int y = 0; y < dimension; y++) {
            int start = y * width;
            int length = width / 2 + 1 - 3;
            System.arraycopy(image, start, output, offset, length);
            offset += copyStride;
            System.arraycopy(image, start, output, offset, length);
            offset += copyStride;
            System.arraycopy(image, start, output, offset, length);
            offset += copyStride;
        }
        return 0;
    }

    /**
     * Applies the given mask pattern. If the pattern bit is 1, the corresponding
     * data bit is inverted in the code matrix; function modules are skipped.
     */
    public final void applyMask(int maskPattern) {

        boolean newState;

        for (int y = 0, x; y < this.dimension; y++) {
            for (x = 0; x < this.dimension; x++) {
                if (getModule(this.matrix.modules, x, y)) {
                    continue;
                }
                switch (maskPattern) {
                    case 0:
                        newState = (y + x) % 2 == 0;
                        break;
                    case 1:
                        newState = (y % 2) == 0;
                        break;
                    case 2:
                        newState = (x % 3) == 0;
                        break;
                    case 3:
                        newState = (y + x) % 3 == 0;
                        break;
                    case 4:
                        newState = ((y / 2) + (x / 3)) % 2 == 0;
                        break;
                    case 5:
                        newState = ((y * x) % 2) + ((y * x) % 3) == 0;
                        break;
                    case 6:
                        newState = (((y * x) % 2) + ((y * x) % 3)) % 2 == 0;
                        break;
                    default:
                        newState = (((y + x) % 2) + ((y * x) % 3)) % 2 == 0;
                        break;
                }
                setModule(this.matrix.codeMatrix, x, y, (byte) ((!getModule(this.matrix.functionMask, x, y) ? 0 : 1) ^ (newState ? 1 : 0)));
            }
        }
    }

    /**
     * Builds the complete module matrix from the codewords in eccBytes and
     * copies the code matrix into the given buffer.
     */
    public void buildMatrix(byte[] bytes) {

        for (int i = 0; i < this.matrix.modules.length; i++) {
            this.matrix.modules[i] = 0;
        }
        for (int i = 0; i < this.matrix.functionMask.length; i++) {
            this.matrix.functionMask[i] = 0;
        }
        for (int i = 0; i < this.matrix.codeMatrix.length; i++) {
            this.matrix.codeMatrix[i] = 0;
        }

        // draw finder patterns
        writeFinderPattern(0, 0); // upper left
        writeFinderPattern(this.dimension - 7, 0); // upper right
        writeFinderPattern(0, this.dimension - 7); // lower left

        // write separators
        for (int i = 0; i < 8; i++) {
            setModule(this.matrix.modules, i, 7, (byte) 1); // Upper left separators
            setModule(this.matrix.modules, 7, i, (byte) 1);

            setModule(this.matrix.modules, this.dimension - 8, i, (byte) 1); // Upper right separators
            setModule(this.matrix.modules, this.dimension - 8 + i, 7, (byte) 1);

            setModule(this.matrix.modules, i, this.dimension - 8, (byte) 1); // Lower left separators
            setModule(this.matrix.modules, 7, this.dimension - 8 + i, (byte) 1);
        }

        // reserve format information areas
        for (int i = 0; i < 9; i++) {
            setModule(this.matrix.modules, i, 8, (byte) 1);
            setModule(this.matrix.modules, 8, i, (byte) 1);
        }
        for (int i = 0; i < 8; i++) {
            setModule(this.matrix.modules, this.dimension - 8 + i, 8, (byte) 1);
            setModule(this.matrix.modules, 8, this.dimension - 8 + i, (byte) 1);
        }

        // additional requirements for versions > 6
        if (version > 6) {
            // version information: BCH(18,6) code of the version number
            int versionBits = version << 12;
            for (int i = 0; i < 6; i++) {
                if ((1 << (17 - i) & versionBits) != 0) {
                    versionBits ^= 7973 << (5 - i);
                }
            }
            int versionWord = versionBits + (version << 12);
            for (int i = 0; i < 6; i++) {
                for (int j = 0; j < 3; j++) {
                    byte bit = (1 << (i * 3 + j) & versionWord) != 0 ? (byte) 1 : (byte) 0;
                    setModule(this.matrix.modules, this.dimension - 11 + j, i, (byte) 1);
                    setModule(this.matrix.codeMatrix, this.dimension - 11 + j, i, bit);
                    setModule(this.matrix.modules, i, this.dimension - 11 + j, (byte) 1);
                    setModule(this.matrix.codeMatrix, i, this.dimension - 11 + j, bit);
                }
            }
        }

        // add alignment patterns
        int i, j;
        for (i = 0; i < versions[this.version].alignmentCount; i++) {
            writeAlignmentPattern(versions[this.version].alignmentCoords[i], 6);
            writeAlignmentPattern(6, versions[this.version].alignmentCoords[i]);
            for (j = 0; j < versions[this.version].alignmentCount; j++) {
                writeAlignmentPattern(versions[this.version].alignmentCoords[i], versions[this.version].alignmentCoords[j]);
            }
        }

        // add timing strips
        for (i = 8; i <= this.dimension - 9; i++) {
            setModule(this.matrix.modules, i, 6, (byte) 1);
            setModule(this.matrix.modules, 6, i, (byte) 1);
            if (i % 2 == 0) {
                setModule(this.matrix.codeMatrix, i, 6, (byte) 1);
                setModule(this.matrix.codeMatrix, 6, i, (byte) 1);
            }
        }

        // place the codeword bits in the zig-zag column pairs, starting at the lower right
        int x = this.dimension, y = this.dimension - 1, dx = 1, dy = 1;

        for (int codeword = 0; codeword < this.symbolCount; codeword++) {
            for (int bitnum = 0; bitnum < 8; bitnum++) {
                do {
                    x += dx;
                    dx *= -1;
                    if (dx < 0) {
                        y += dy;
                        if (y < 0 || y == this.dimension) {
                            if (y < 0) {
                                y = 0;
                            } else {
                                y = this.dimension - 1;
                            }
                            dy *= -1;
                            x -= 2;
                            if (x == 6) { // skip the vertical timing strip
                                x--;
                            }
                        }
                    }
                } while (getModule(this.matrix.modules, x, y)); // skip positions occupied by function patterns
                setModule(this.matrix.functionMask, x, y, (this.eccBytes[codeword] & 1 << (7 - bitnum)) != 0 ? (byte) 1 : (byte) 0);
            }
        }

        if (maskPattern == -1) {
            // try every mask pattern and keep the one with the lowest penalty
            applyMask(maskPattern = 0);
            writeFormatInfo(maskPattern);
            int pat0Penalty = computePenalty();
            for (i = 1; i <= 7; i++) {
                applyMask(i);
                writeFormatInfo(i);
                int p = computePenalty();
                if (p < pat0Penalty) {
                    pat0Penalty = p;
                    maskPattern = i;
                }
            }
        }

        applyMask(maskPattern);
        writeFormatInfo(maskPattern);

        System.arraycopy(matrix.codeMatrix, 0, bytes, 0, matrix.codeMatrix.length);
    }

    /**
     * Builds the version tables from versionData and clears the working buffers.
     */
    public QrCodeEncoder(CharsetEncoder optionalCharset) {

        if (optionalCharset != null) {
            this.encoder = optionalCharset;
        }

        for (int v = 0; v < VERSION_INFO_COUNT; v++) {

            versions[v] = new QrCodeEncoder.VersionInfo();
            versions[v].totalCodewords = versionData[v][0];
            versions[v].ecCodewordsPerBlock = versionData[v][1];

            int block = 2;
            for (int i = 0; i < 4; i++, block++) {
                versions[v].dataCodewords[i] = versionData[v][block];
            }

            versions[v].alignmentCount = versionData[v][block];
            block = block + 1;

            for (int i = 0; i < 6; i++, block += 1) {
                versions[v].alignmentCoords[i] = versionData[v][block];
            }

            for (int e = 0; e < 4; e++) {
                versions[v].group1Blocks[e] = new BlockGroup();
                versions[v].group1Blocks[e].count = versionData[v][block++];
                versions[v].group1Blocks[e].dataCodewords = versionData[v][block++];
                versions[v].group1Blocks[e].eccCodewords = versionData[v][block++];
            }

            for (int e = 0; e < 4; e++) {
                versions[v].group2Blocks[e] = new BlockGroup();
                versions[v].group2Blocks[e].count = versionData[v][block++];
                versions[v].group2Blocks[e].dataCodewords = versionData[v][block++];
                versions[v].group2Blocks[e].eccCodewords = versionData[v][block++];
            }
        }

        clearBytes(dataBits, dataBits.length);
        clearBytes(matrix.functionMask, matrix.functionMask.length);
        clearBytes(matrix.modules, matrix.modules.length);
        clearBytes(matrix.codeMatrix, matrix.codeMatrix.length);
    }

    /** Returns the alphanumeric mode value of a character, 44 for unsupported ones. */
    public final byte alphanumericValue(char ch) {
        int value;
        if (ch >= '0' && ch <= '9') {
            value = ch - '0';
        } else {
            if (ch < 'A' || ch > 'Z') {
                if (ch == ' ') {
                    return 36;
                }
                if (ch == '$') {
                    return 37;
                }
                if (ch == '%') {
                    return 38;
                }
                if (ch == '*') {
                    return 39;
                }
                if (ch == '+') {
                    return 40;
                }
                if (ch == '-') {
                    return 41;
                }
                if (ch == '.') {
                    return 42;
                }
                if (ch == '/') {
                    return 43;
                }
                return 44;
            }
            value = ch - 'A' + 10;
        }
        return (byte) (value & 0xff);
    }

    /**
     * Computes the mask penalty score of the code matrix.
     */
    public final int computePenalty() {

        int penalty = 0;

        // rule 1: 5+ consecutive modules of same color: 3+(k-5) points each run
        int k, c1;
        for (int r = 0; r < this.dimension; r++) {
            for (int c = 0; c < (this.dimension - 4); c = k + 1) {
                c1 = 1;
                for (k = c + 1; k < this.dimension &&
                        (!getModule(matrix.codeMatrix, r, c) == !getModule(matrix.codeMatrix, r, k)); k++) {
                    c1++;
                }
                if (c1 >= 5) {
                    penalty += (3 + (c1 - 5));
                }
                k--; // next run starts at the first differing module
            }
        }

        // rule 1 in the other direction
        for (int r = 0; r < this.dimension; r++) {
            for (int c = 0; c < this.dimension - 4; c = k + 1) {
                c1 = 1;
                for (
                        k = c + 1; k < this.dimension && (!getModule(matrix.codeMatrix, c, r) == !getModule(matrix.codeMatrix, k, r));
                        k++) {
                    c1++;
                }
                if (c1 >= 5) {
                    penalty += (3 + (c1 - 5));
                }
                k--;
            }
        }

        // rule 2: 2x2 blocks of same color: 3 points each
        for (int r = 0; r < this.dimension - 1; r++) {
            for (int c = 0; c < this.dimension - 1; c++) {
                if (!getModule(matrix.codeMatrix, r, c) == !getModule(matrix.codeMatrix, r + 1, c) &&
                        !getModule(matrix.codeMatrix, r, c) == !getModule(matrix.codeMatrix, r, c + 1) &&
                        !getModule(matrix.codeMatrix, r, c) == !getModule(matrix.codeMatrix, r + 1, c + 1)) {
                    penalty += 3;
                }
            }
        }

        // rule 3: finder-like 1:1:3:1:1 patterns: 40 points each
        for (int r = 0; r < this.dimension; r++) {
            for (int c = 0; c < (this.dimension - 6); c++) {

                if ((c == 0) || (!getModule(matrix.codeMatrix, r, c - 1) && getModule(matrix.codeMatrix, r, c) &&
                        !getModule(matrix.codeMatrix, r, c + 1) && getModule(matrix.codeMatrix, r, c + 2) &&
                        getModule(matrix.codeMatrix, r, c + 3) && getModule(matrix.codeMatrix, r, c + 4) &&
                        !getModule(matrix.codeMatrix, r, c + 5) && getModule(matrix.codeMatrix, r, c + 6) &&
                        ((c == this.dimension - 7) || !getModule(matrix.codeMatrix, r, c + 7)))) {

                    if (((c < 2 || !getModule(matrix.codeMatrix, r, c - 2)) &&
                            (c < 3 || !getModule(matrix.codeMatrix, r, c - 3)) &&
                            (c < 4 || !getModule(matrix.codeMatrix, r, c - 4))) ||
                            ((c >= this.dimension - 8 || !getModule(matrix.codeMatrix, r, c + 8)) &&
                                    (c >= this.dimension - 9 || !getModule(matrix.codeMatrix, r, c + 9)) &&
                                    (c >= this.dimension - 10 || !getModule(matrix.codeMatrix, r, c + 10)))) {

                        penalty += 40;
                    }
                }
            }
        }

        for (int c = 0; c < this.dimension; c++) {
            for (int r = 0; r < (this.dimension - 6); r++) {

                if ((r == 0) || (!getModule(matrix.codeMatrix, r - 1, c) && getModule(matrix.codeMatrix, r, c) &&
                        !getModule(matrix.codeMatrix, r + 1, c) && getModule(matrix.codeMatrix, r + 2, c) &&
                        getModule(matrix.codeMatrix, r + 3, c) && getModule(matrix.codeMatrix, r + 4, c) &&
                        !getModule(matrix.codeMatrix, r + 5, c) && getModule(matrix.codeMatrix, r + 6, c) &&
                        ((r == this.dimension - 7) || !getModule(matrix.codeMatrix, r + 7, c)))) {

                    if (((r < 2 || !getModule(matrix.codeMatrix, r - 2, c)) &&
                            (r < 3 || !getModule(matrix.codeMatrix, r - 3, c)) &&
                            (r < 4 || !getModule(matrix.codeMatrix, r - 4, c))) ||
                            ((r >= this.dimension - 8 || !getModule(matrix.codeMatrix, r + 8, c)) &&
                                    (r >= this.dimension - 9 || !getModule(matrix.codeMatrix, r + 9, c)) &&
                                    (r >= this.dimension - 10 || !getModule(matrix.codeMatrix, r + 10, c)))) {

                        penalty += 40;
                    }
                }
            }
        }

        // rule 4: balance of dark and light modules
        int totalNum = this.dimension * this.dimension;
        int numOff = 0;

        for (k = 0; k < this.dimension; k++) {
            for (int c = 0; c < this.dimension; c++) {
                if (!getModule(matrix.codeMatrix, k, c)) {
                    numOff += 1;
                }
            }
        }
        int tenPercentCloserToHalf = ((50 - ((numOff * 100) / totalNum)));
        if (tenPercentCloserToHalf <= 0) {
            tenPercentCloserToHalf *= -1;
        }

        return (penalty + ((tenPercentCloserToHalf / 5) * 10));
    }

    /**
     * Returns the bit length of a segment: 4 mode bits, the character count
     * field for the version group v (0..2) and the data bits of y characters
     * in mode x (0 numeric, 1 alphanumeric, 2 byte, else kanji).
     */
    public final int bitOffsetFor(byte x, int y, int v) {
        int[] numericBits = {10, 12, 14};
        int[] alphanumericBits = {9, 11, 13};
        int[] byteBits = {8, 16, 16};
        int[] kanjiBits = {8, 10, 12};
        int bits;
        if (x != 0) {
            if (x != 1) {
                bits = x != 2 ? (y >> 1) * 13 + (kanjiBits[v] + 4) : (y << 3) + (byteBits[v] + 4);
            } else {
                int base = (y >> 1) * 11 + (alphanumericBits[v] + 4);
                bits = y % 2 * 6 + base;
            }
        } else {
            int base = numericBits[v] + 4 + y / 3 * 10;
            int rest = y % 3;
            bits = rest != 1 ? rest != 2 ? base : base + 7 : base + 4;
        }
        return bits;
    }

    /**
     * Appends a value to a bit buffer, high digits first.
     *
     * @return new bit count, or -1 if the bit count is -1 or would exceed 23648 bits
     */
    public final int appendBits(int bitNums, int val, int k, byte[] buffC) {

        // 23648 bits = 2956 data codewords
        if (bitNums == -1 || bitNums + k > 23648) {
            return -1;
        }

        for (int i = 0; i < k; i++, bitNums++) {

            int t = (1 << (k - i - 1));
            short s = (short) (0xFFFF & t);

            if ((s & val) != 0) {
                byte b1Packed = buffC[bitNums / 8];
                int bitIndex = bitNums % 8;
                b1Packed |= (1 << (7 - bitIndex));
                buffC[(bitNums / 8)] = b1Packed;
            }
        }

        return bitNums;
    }

    /**
     * Writes the format information (error correction level and mask pattern,
     * BCH(15,5) coded) into both copies of the format areas.
     */
    public final void writeFormatInfo(int maskPattern) {

        int formatWord = 0, eccLevel = formatWord, bcdit = formatWord;

        switch (this.eccLevel) {
            case 0:
                eccLevel = 0x08; // L
                break;
            case 1:
                eccLevel = 0x00; // M
                break;
            case 2:
                eccLevel = 0x18; // Q
                break;
            default:
                eccLevel = 0x10; // H
                break;
        }
        formatWord = (maskPattern + eccLevel) << 10;
        bcdit = (maskPattern + eccLevel) << 10;

        // get BCH(15,5)
        for (int i = 0; i < 5; i++) {
            if ((1 << (15 - 1 - i) & formatWord) != 0) {
                formatWord ^= (0x0537 << (5 - 1 - i));
            }
        }
        formatWord += bcdit;

        formatWord ^= 0x5412; // format information mask

        for (int i = 0; i <= 5; i++) {
            setModule(this.matrix.modules, 8, i, (byte) 1);
            setModule(this.matrix.codeMatrix, 8, i, (1 << i & formatWord) != 0 ? (byte) 1 : (byte) 0);
        }

        setModule(this.matrix.modules, 8, 7, (byte) 1);
        setModule(this.matrix.modules, 8, 8, (byte) 1);
        setModule(this.matrix.modules, 7, 8, (byte) 1);
        setModule(this.matrix.codeMatrix, 8, 7, (formatWord & 0x0040) != 0 ? (byte) 1 : (byte) 0);
        setModule(this.matrix.codeMatrix, 8, 8, (formatWord & 0x0080) != 0 ? (byte) 1 : (byte) 0);
        setModule(this.matrix.codeMatrix, 7, 8, (formatWord & 0x0100) != 0 ? (byte) 1 : (byte) 0);

        for (int i = 9; i <= 14; i++) {
            setModule(this.matrix.modules, 14 - i, 8, (byte) 1);
            setModule(this.matrix.codeMatrix, 14 - i, 8, (1 << i & formatWord) != 0 ? (byte) 1 : (byte) 0);
        }

        for (int i = 0; i <= 7; i++) {
            setModule(this.matrix.modules, this.dimension - 1 - i, 8, (byte) 1);
            setModule(this.matrix.codeMatrix, this.dimension - 1 - i, 8, (1 << i & formatWord) != 0 ? (byte) 1 : (byte) 0);
        }

        setModule(this.matrix.modules, 8, this.dimension - 8, (byte) 1);
        setModule(this.matrix.codeMatrix, 8, this.dimension - 8, (byte) 1);

        for (int i = 8; i <= 14; i++) {
            setModule(this.matrix.modules, 8, this.dimension - 15 + i, (byte) 1);
            setModule(this.matrix.codeMatrix, 8, this.dimension - 15 + i, (1 << i & formatWord) != 0 ? (byte) 1 : (byte) 0);
        }
    }

    /** Draws a 5x5 alignment pattern centred at the given module, unless it is already occupied. */
    public final void writeAlignmentPattern(int centerX, int centerY) {

        byte[] pattern = {};

        if (getModule(this.matrix.modules, centerX, centerY)) {
            return;
        }

        int left = centerX - 2, top = centerY - 2;

        for (int y = 0; y < 5; y++) {
            for (int x = 0; x < 5; x++) {
                setModule(this.matrix.modules, left + x, top + y, (byte) 1);
                setModule(this.matrix.codeMatrix, left + x, top + y, (pattern[y] & (byte) (1 << (4 - x) & 0xFF)) != 0 ? (byte) 1 : (byte) 0);
            }
        }
    }

    /** Sets the module at x,y of the packed matrix to v (0 or 1). */
    public final void setModule(byte[] modules, int x, int y, byte v) {
        int on = (y * this.dimension) + x;
        int byteIndex = on >> 3;
        int bitIndex = on % 8;
        byte b1Packed = modules[byteIndex];
        byte allOnesButOneOff = (byte) (~(1 << bitIndex) & MASK_8_BITS);
        modules[byteIndex] = (byte) ((b1Packed & allOnesButOneOff) | (v << bitIndex));
    }

    /**
     * Reed-Solomon division: shifts the data through the buffer and leaves the
     * btot error correction codewords, using the generator polynomial BCH3_TABLE[btot].
     */
    public final void applyErrorCorrection(byte[] eccBytes, int dataCount, int btot, char[][] BCH3_TABLE) {

        for (int t1 = 0; t1 < dataCount; t1++) {
            if (eccBytes[0] != 0) {
                byte lead = (byte) (logTable[eccBytes[0] & 0xFF] & 0xFF);
                for (int i = 0; i < btot; i++) {
                    byte exponent = (byte) ((BCH3_TABLE[btot][i] + (lead & 0xFF)) % 255);
                    eccBytes[i] = (byte) (expTable[exponent & 0xFF] ^ eccBytes[i + 1]);
                }
                for (int i = btot; i < dataCount + btot - 1; i++) {
                    eccBytes[i] = eccBytes[i + 1];
                }
            } else {
                for (int i = 0; i < dataCount + btot - 1; i++) {
                    eccBytes[i] = eccBytes[i + 1];
                }
            }
        }
    }

    /**
     * Copies blocksize bytes from startSource at dataCount into endDest at startDest.
     */
    public final void copyBytes(byte[] endDest, int startDest, byte[] startSource, int dataCount, int blocksize) {
        System.arraycopy(startSource, dataCount, endDest, startDest, blocksize);
    }

    /** Returns whether the module at c,r of the packed matrix is set. */
    public final boolean getModule(byte[] modules, int c, int r) {
        int on = (r * this.dimension) + c;
        int byteIndex = on >> 3;
        int bitIndex = on % 8;
        byte b = modules[byteIndex];
        b = (byte) (b & (1 << bitIndex));
        return b != 0;
    }

    /**
     * Converts the content to bytes with the encoder, if set.
     *
     * @return the bytes, or null on failure
     */
    public byte[] encodeString(String content) {
        try {
            if (encoder != null) {
                return encoder.encode(content);
            }
            return content.getBytes("");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Renders the 7x7 finder pattern with its upper left corner at x,y. */
    public final void writeFinderPattern(int x, int y) {

        byte[] pattern = {};

        for (int r = 0; r < 7; r++) {
            for (int c = 0; c < 7; c++) {
                setModule(this.matrix.modules, x + c, y + r, (byte) 1);
                setModule(this.matrix.codeMatrix, x + c, y + r, (pattern[r] & (byte) (1 << (6 - c) & 0xFF)) != 0 ? (byte) 1 : (byte) 0);
            }
        }
    }

    public final void clearBytes(byte[] b, int count) {
        for (int i = 0; i < count; i++) {
            b[i] = 0;
        }
    }

    /**
     * Returns the left margin in dots that centres the symbol of the given
     * version on a 576-dot line.
     */
    public int computeOffset(int rate) {
        int width = 33;
        if (rate != 4) {
            if (rate != 5) {
                if (rate == 6) {
                    width = 41;
                }
            } else {
                width = 37;
            }
        }
        return (576 - width * capacityFactor) / 2;
    }

    /** Packed module matrices, one bit per module. */
    public class ModuleMatrix {
        /** function pattern modules */
        public byte[] modules = new byte[211];
        /** placed data bits */
        public byte[] functionMask = new byte[211];
        /** final (masked) symbol */
        public byte[] codeMatrix = new byte[211];
    }

    public class VersionInfo {
        public int totalCodewords;
        public int ecCodewordsPerBlock;
        public int alignmentCount;
        public int[] dataCodewords = new int[4];
        public int[] alignmentCoords = new int[6];
        public QrCodeEncoder.BlockGroup[] group1Blocks = new BlockGroup[4];
        public QrCodeEncoder.BlockGroup[] group2Blocks = new BlockGroup[4];
    }

    /** Group information for error correction. */
    public class BlockGroup {
        public int count;
        public int dataCodewords;
        public int eccCodewords;
    }

}
