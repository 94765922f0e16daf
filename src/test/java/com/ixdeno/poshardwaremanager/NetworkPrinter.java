/*
 * Listens on a loopback port and gives each accepted connection its own daemon thread. That thread
 * appends every byte it reads to one shared buffer, and whenever the last three bytes are 0x10
 * 0x04 n with n from 1 to 3, it writes back status[n]. Tests read the buffer through bytes() or
 * text() while connections are still open, so each write and read locks it. close() only closes
 * the server socket, which ends the accept loop; connections already accepted run until their
 * client closes them.
 */
package com.ixdeno.poshardwaremanager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A local listener standing in for a network printer: it keeps what it receives and answers
 * ESC/POS status queries (DLE EOT n) with the status byte set for n.
 */
public class NetworkPrinter extends Thread implements AutoCloseable {

    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /** Answers to DLE EOT 1, 2 and 3; 0x12 is a ready printer. */
    public final int[] status = {0x12, 0x12, 0x12, 0x12};

    public NetworkPrinter(int port) throws Exception {
        // Binding happens here, so a port already in use throws from the constructor; a backlog of
        // 50 pending connections is allowed.
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
        // The accept loop starts before the constructor returns, so a client may connect as soon
        // as the object exists.
        start();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread reader = new Thread(() -> serve(socket));
                reader.setDaemon(true);
                reader.start();
            } catch (Exception closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            // Starting both history bytes at -1 keeps the first two bytes of a connection from
            // matching a query.
            int previous = -1, beforePrevious = -1, b;
            while ((b = in.read()) != -1) {
                synchronized (received) {
                    received.write(b);
                }
                // For example, the bytes 0x10 0x04 0x02 make this write status[2]; the query bytes
                // themselves also stay in the received buffer, and status[0] is never read.
                if (beforePrevious == 0x10 && previous == 0x04 && b >= 1 && b <= 3) {
                    out.write(status[b]);
                    out.flush();
                }
                beforePrevious = previous;
                previous = b;
            }
        } catch (Exception ended) {
        }
    }

    public byte[] bytes() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    public String text() {
        // ISO-8859-1 maps each byte to exactly one char, so byte values survive into the string
        // for contains and matches checks.
        return new String(bytes(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws Exception {
        server.close();
    }
}
