package com.zebra.sdk.printer;

import com.zebra.sdk.comm.Connection;

/**
 * Stand-in for the Zebra SDK's printer factory (a device library no registry serves).
 */
public class ZebraPrinterFactory {

    /** The Zebra printer on the connection. */
    public static ZebraPrinter getInstance(Connection connection) {
        return new ZebraPrinter(connection);
    }
}
