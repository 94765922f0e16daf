package b.d.a.a;

/**
 * Stand-in for the Zebra SDK's printer connection (a device library no registry serves).
 */
public interface b_2 {
    /** Opens the connection. */
    void a() throws e;

    /** Sends bytes to the printer. */
    void write(byte[] data) throws java.io.IOException;

    void close();
}
