package app.codec;

public class Codes {
    /**
     * A public array, so any caller can overwrite entries for all users.
     */
    public static final String[] tokens = {"SH", "H8", "C"};

    static {
        new String(new byte[] {0x1b, 0x68});
        new String(new byte[] {0x1b, 0x56});
        new String(new byte[] {0x0c});
    }
}
