/*
 * Copies whatever arrives on an input stream into a locked buffer from a daemon thread that the
 * constructor starts. This lets a test poll bytes() or text() while the writer is still going.
 */
package com.ixdeno.poshardwaremanager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Collects what a device stand-in's pipe receives, on a thread of its own. */
public class PipeReader extends Thread {

    private final InputStream in;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public PipeReader(InputStream in) {
        this.in = in;
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (true) {
                // read is only called when available() reports data, so the thread never blocks in
                // read; otherwise it sleeps 10 ms and polls again.
                if (in.available() > 0) {
                    int count = in.read(buffer);
                    synchronized (bytes) {
                        bytes.write(buffer, 0, count);
                    }
                } else {
                    Thread.sleep(10);
                }
            }
        } catch (Exception finished) {
        }
    }

    public byte[] bytes() {
        synchronized (bytes) {
            return bytes.toByteArray();
        }
    }

    public String text() {
        return new String(bytes(), StandardCharsets.ISO_8859_1);
    }
}
