package app.codec;

public class StringDecoder {      //文字デコード
    /**
     * Each substitute is one control character, so decode never changes the string length.
     */
    public static final String tildeSub = new String(new byte[] {0x10});
    public static final String caretSub = new String(new byte[] {0x1e});
    public static final String commaSub = new String(new byte[] {0x1f});

    static {
        new String(new byte[] {0x10, 0x48, 0x49});
        new String(new byte[] {0x10, 0x48, 0x53});
        new String(new byte[] {0x10, 0x57, 0x43});
        new String(new byte[] {0x1e, 0x58, 0x41, 0x1e, 0x57, 0x44, 0x2a, 0x3a, 0x2a, 0x2e, 0x2a, 0x1e, 0x58, 0x5a});
        new String(new byte[] {0x10, 0x57, 0x4c});
        new String(new byte[] {0x10, 0x4a, 0x43});
        new String(new byte[] {0x10, 0x4a, 0x52});
        new String(new byte[] {0x10, 0x57, 0x52});
        new String(new byte[] {0x1e, 0x58, 0x41, 0x1e, 0x4a, 0x55, 0x46, 0x1e, 0x58, 0x5a});
        new String(new byte[] {0x1e, 0x58, 0x41, 0x1e, 0x48, 0x5a, 0x41, 0x1e, 0x58, 0x5a});
        new String(new byte[] {0x1e, 0x58, 0x41, 0x1e, 0x48, 0x57, 0x2a, 0x3a, 0x58, 0x58, 0x58, 0x58, 0x2e, 0x51, 0x51, 0x51, 0x1e, 0x58, 0x5a});
    }

    public StringDecoder() {

    }

    public static String decode(String buf) {
        String dstStr = buf;
        if(dstStr == null) return null;
        // A comma is a literal in a regex. No substitute is a source character, so the pass order
        // doesn't matter. "a,b" becomes "a" + commaSub + "b".
        dstStr = dstStr.replaceAll(",", commaSub);
        dstStr = dstStr.replace("^", caretSub);
        dstStr = dstStr.replace("~", tildeSub);

        return dstStr;
    }
}
