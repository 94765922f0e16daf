/*
 * Replaces each comma, caret and tilde in a string with a substitute built from a single control
 * byte; null input gives null.
 */
package app.codec;

public class StringDecoder {      //文字デコード
    public static final String tildeSub = new String(new byte[] {0x10});
    public static final String caretSub = new String(new byte[] {0x1e});
    public static final String commaSub = new String(new byte[] {0x1f});

    public StringDecoder() {

    }

    public static String decode(String buf) {
        String dstStr = buf;
        if(dstStr == null) return null;
        // replaceAll takes a regex, but a comma has no special meaning there, so it matches
        // literally.
        dstStr = dstStr.replaceAll(",", commaSub);
        dstStr = dstStr.replace("^", caretSub);
        dstStr = dstStr.replace("~", tildeSub);

        return dstStr;
    }
}
