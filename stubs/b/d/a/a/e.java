package b.d.a.a;

/**
 * Stand-in for the Zebra SDK's connection exception (a device library no registry serves).
 */
public class e extends Exception {
    public e(String message, Throwable cause) {
        super(message, cause);
    }
}
