/*
 * Turns text into bytes for the printer. encode first swaps selected characters for replacements
 * from the table of the active mode, then converts the string with the instance's charset.
 * encodingMode chooses the table, the setter methods switch it, and NON skips replacement
 * entirely. The tables are static and shared by every instance, while charsetName and encodingMode
 * belong to each instance and are read on every encode call.
 */
package printer.escpos;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class CharsetEncoder {

    /**
     * Always replaced by the constructor's argument. It is the charset name passed to
     * String.getBytes, and an unknown name makes encode return an empty array.
     */
    public String charsetName = "ISO-8859-1";

    public EncodingMode encodingMode = EncodingMode.NON;

    // 将Unicode字符映射为PC858代码页中的字节值
    public static final HashMap<Character, Character> pageModeMap = new HashMap<Character, Character>() {
        {
            // Each value is a char below U+0100, so with an ISO-8859-1 charsetName it becomes one
            // byte of the same value. Lookups happen once per position, so a value that is also a
            // key is not mapped again: 'á' (U+00E1) becomes U+00A0 and stays so, even though
            // U+00A0 is itself a key mapping to a space.
            put('\u00a0', ' ');         put('\u2212', '-');
            put('\u00c7', '\u0080');    put('\u00fc', '\u0081');    put('\u00e9', '\u0082');    put('\u00e2', '\u0083');
            put('\u00e4', '\u0084');    put('\u00e0', '\u0085');    put('\u00e5', '\u0086');    put('\u00e7', '\u0087');
            put('\u00ea', '\u0088');    put('\u00eb', '\u0089');    put('\u00e8', '\u008a');    put('\u00ef', '\u008b');
            put('\u00ee', '\u008c');    put('\u00ec', '\u008d');    put('\u00c4', '\u008e');    put('\u00c5', '\u008f');
            put('\u00c9', '\u0090');    put('\u00e6', '\u0091');    put('\u00c6', '\u0092');    put('\u00f4', '\u0093');
            put('\u00f6', '\u0094');    put('\u00f2', '\u0095');    put('\u00fb', '\u0096');    put('\u00f9', '\u0097');
            put('\u00ff', '\u0098');    put('\u00d6', '\u0099');    put('\u00dc', '\u009a');    put('\u00f8', '\u009b');
            put('\u00a3', '\u009c');    put('\u00d8', '\u009d');    put('\u00d7', '\u009e');    put('\u0192', '\u009f');
            put('\u00e1', '\u00a0');    put('\u00ed', '\u00a1');    put('\u00f3', '\u00a2');    put('\u00fa', '\u00a3');
            put('\u00f1', '\u00a4');    put('\u00d1', '\u00a5');    put('\u00aa', '\u00a6');    put('\u00ba', '\u00a7');
            put('\u00bf', '\u00a8');    put('\u00ae', '\u00a9');    put('\u00ac', '\u00aa');    put('\u00bd', '\u00ab');
            put('\u00bc', '\u00ac');    put('\u00a1', '\u00ad');    put('\u00ab', '\u00ae');    put('\u00bb', '\u00af');
            put('\u00c1', '\u00b5');    put('\u00c2', '\u00b6');    put('\u00c0', '\u00b7');    put('\u00a9', '\u00b8');
            put('\u00a2', '\u00bd');    put('\u00a5', '\u00be');    put('\u00e3', '\u00c6');    put('\u00c3', '\u00c7');
            put('\u00a4', '\u00cf');    put('\u00f0', '\u00d0');    put('\u00d0', '\u00d1');    put('\u00ca', '\u00d2');
            put('\u00cb', '\u00d3');    put('\u00c8', '\u00d4');    put('\u20ac', '\u00d5');    put('\u00cd', '\u00d6');
            put('\u00ce', '\u00d7');    put('\u00cf', '\u00d8');    put('\u00a6', '\u00dd');    put('\u00cc', '\u00de');
            put('\u00d3', '\u00e0');    put('\u00df', '\u00e1');    put('\u00d4', '\u00e2');    put('\u00d2', '\u00e3');
            put('\u00f5', '\u00e4');    put('\u00d5', '\u00e5');    put('\u00b5', '\u00e6');    put('\u00de', '\u00e8');
            put('\u00fe', '\u00e7');    put('\u00da', '\u00e9');    put('\u00db', '\u00ea');    put('\u00d9', '\u00eb');
            put('\u00fd', '\u00ec');    put('\u00dd', '\u00ed');    put('\u00af', '\u00ee');    put('\u00b4', '\u00ef');
            put('\u00b1', '\u00f1');    put('\u00be', '\u00f3');    put('\u00b6', '\u00f4');    put('\u00a7', '\u00f5');
            put('\u00f7', '\u00f6');    put('\u00b8', '\u00f7');    put('\u00b0', '\u00f8');    put('\u00a8', '\u00f9');
            put('\u00b7', '\u00fa');    put('\u00b9', '\u00fb');    put('\u00b2', '\u00fd');    put('\u00b3', '\u00fc');
            put('\u2502', '\u00b3');    put('\u2524', '\u00b4');    put('\u2510', '\u00bf');    put('\u2514', '\u00c0');
            put('\u2534', '\u00c1');    put('\u252c', '\u00c2');    put('\u251c', '\u00c3');    put('\u2500', '\u00c4');
            put('\u253c', '\u00c5');    put('\u2518', '\u00d9');    put('\u250c', '\u00da');    put('\u2551', '\u00ba');
            put('\u2563', '\u00b9');    put('\u2557', '\u00bb');    put('\u255a', '\u00c8');    put('\u2569', '\u00ca');
            put('\u2566', '\u00cb');    put('\u2560', '\u00cc');    put('\u2550', '\u00cd');    put('\u256c', '\u00ce');
            put('\u255d', '\u00bc');    put('\u2554', '\u00c9');
        }
    };

    /**
     * Only the no-break space and the minus sign U+2212 are replaced, each with its ASCII form,
     * and every other character reaches getBytes unchanged. big5Map and tis620Map hold the same
     * two entries.
     */
    public static final HashMap<Character, Character> gb2312Map = new HashMap<Character, Character>() {
        {
            put('\u00A0', ' ');
            put('\u2212', '-');
        }
    };

    public static final HashMap<Character, Character> big5Map = new HashMap<Character, Character>() {
        {
            put('\u00A0', ' ');
            put('\u2212', '-');
        }
    };

    public static final HashMap<Character, Character> tis620Map = new HashMap<Character, Character>() {
        {
            put('\u00A0', ' ');
            put('\u2212', '-');
        }
    };

    /**
     * Same two entries as gb2312Map, plus the yen sign U+00A5, which becomes a backslash before
     * conversion.
     */
    public static final HashMap<Character, Character> sjisMap = new HashMap<Character, Character>() {
        {
            put('\u00A0', ' ');
            put('\u2212', '-');
            put('\u00A5', '\\');
        }
    };

    public CharsetEncoder(String charsetName) {
        this.charsetName = charsetName;
    }

    /**
     * A null s throws NullPointerException. An unsupported charsetName is logged and yields an
     * empty array, the same result as an empty s.
     */
    public byte[] encode(String s) {
        byte[] b = new byte[0];
        try {
            if (encodingMode == EncodingMode.PC858) {
                // Copying into a StringBuilder lets each char be replaced in place, and setCharAt
                // keeps the length, so the bound s.length() still matches sb. In PC858 mode "é5"
                // becomes U+0082 followed by '5', which ISO-8859-1 turns into bytes 0x82 and 0x35.
                StringBuilder sb = new StringBuilder(s);
                for (int i = 0; i < s.length(); i++) {
                    char c = sb.charAt(i);
                    Character rep = pageModeMap.get(c);
                    if (rep != null) {
                        sb.setCharAt(i, rep);
                    }
                }
                s = sb.toString();
            } else if (encodingMode == EncodingMode.GB2312) {
                StringBuilder sb = new StringBuilder(s);
                for (int i = 0; i < s.length(); i++) {
                    char c = sb.charAt(i);
                    Character rep = gb2312Map.get(c);
                    if (rep != null) {
                        sb.setCharAt(i, rep);
                    }
                }
                s = sb.toString();
            } else if (encodingMode == EncodingMode.BIG5) {
                StringBuilder sb = new StringBuilder(s);
                for (int i = 0; i < s.length(); i++) {
                    char c = sb.charAt(i);
                    Character rep = big5Map.get(c);
                    if (rep != null) {
                        sb.setCharAt(i, rep);
                    }
                }
                s = sb.toString();
            } else if (encodingMode == EncodingMode.TIS620) {
                StringBuilder sb = new StringBuilder(s);
                for (int i = 0; i < s.length(); i++) {
                    char c = sb.charAt(i);
                    Character rep = tis620Map.get(c);
                    if (rep != null) {
                        sb.setCharAt(i, rep);
                    }
                }
                s = sb.toString();
            } else if (encodingMode == EncodingMode.SJIS) {
                StringBuilder sb = new StringBuilder(s);
                for (int i = 0; i < s.length(); i++) {
                    char c = sb.charAt(i);
                    Character rep = sjisMap.get(c);
                    if (rep != null) {
                        sb.setCharAt(i, rep);
                    }
                }
                s = sb.toString();
            }
            // Runs in every mode, after any replacement. getBytes swaps a character the charset
            // cannot represent for the charset's replacement bytes rather than failing, which
            // gives '?' for ISO-8859-1.
            b = s.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            Log.e(CharsetEncoder.class.getSimpleName(), "UnsupportedEncodingException");
        }
        return b;
    }

    /**
     * Each setter writes the one encodingMode field, so enabling a mode replaces any other, and
     * passing false resets whatever mode was active: setPc858Enabled(true) then
     * setGb2312Enabled(false) leaves NON.
     */
    public void setPc858Enabled(boolean enabled) {
        encodingMode = enabled ? EncodingMode.PC858 : EncodingMode.NON;
    }

    public void setGb2312Enabled(boolean enabled) {
        encodingMode = enabled ? EncodingMode.GB2312 : EncodingMode.NON;
    }

    public void setBig5Enabled(boolean enabled) {
        encodingMode = enabled ? EncodingMode.BIG5 : EncodingMode.NON;
    }

    public void setTis620Enabled(boolean enabled) {
        encodingMode = enabled ? EncodingMode.TIS620 : EncodingMode.NON;
    }

    public void setSjisEnabled(boolean enabled) {
        encodingMode = enabled ? EncodingMode.SJIS : EncodingMode.NON;
    }

    /**
     * NON means encode replaces nothing; each other constant picks one table in encode, with PC858
     * picking pageModeMap.
     */
    public static enum EncodingMode {
        NON, PC858, GB2312, BIG5, TIS620, SJIS;
    }
}
