package app.device.comm;

/**
 * open, read and close throw NullPointerException through throw null unless a subclass overrides
 * them.
 */
public class Session {
    public int open() {
        throw null; // Stub to be derived class
    }
    public int read(int slot) {
        throw null; // Stub to be derived class
    }
    public int close() {
        throw null; // Stub to be derived class
    }

    public Session() {

    }
}
