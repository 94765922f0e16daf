package com.zebra.sdk.comm;

/**
 * Stand-in for the Zebra SDK's printer connection (a device library no registry serves).
 */
public interface Connection {
    /** Opens the connection. */
    void open() throws ConnectionException;

    /** Sends bytes to the printer. */
    void write(byte[] data) throws java.io.IOException;

    void close();
}
