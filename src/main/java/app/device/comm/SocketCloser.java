/*
 * Closes the given Transport's data socket on its own thread, ignoring any IOException from the
 * close.
 */
package app.device.comm;

import java.io.IOException;

public class SocketCloser extends Thread {
    public final Transport client;
    public SocketCloser(Transport client) {
        this.client = client;
    }
    @Override
    public void run() {
        try {
            client.dataSocket.close();
        } catch (IOException e) {
        }
    }
}
