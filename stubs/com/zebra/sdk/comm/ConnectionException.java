package com.zebra.sdk.comm;

/**
 * Stand-in for the Zebra SDK's connection exception (a device library no registry serves).
 */
public class ConnectionException extends Exception {
    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
