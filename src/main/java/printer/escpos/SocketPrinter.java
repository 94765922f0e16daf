/*
 * Drives a printer over a TCP socket. open connects and sends a short init sequence, send and
 * write deliver command bytes, flush sends the full buildInitCommand sequence, and close releases
 * the streams and socket. Each network step runs on a new thread that the caller joins at once, so
 * calls still block until done. Results come back through shared fields, with 0 for success, -2
 * for not open and -109 for a connection error.
 */
package printer.escpos;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

public class SocketPrinter extends EscPosBuilder {
    /**
     * socket and outputStream are set by open and cleared to null by close; send treats a null
     * outputStream as not open.
     */
    public Socket socket;
    public InetAddress address;
    public int port;
    public BufferedOutputStream outputStream;
    public BufferedInputStream inputStream;
    /**
     * Reset to 0 by send before StatusThread runs. Any nonzero value after that thread is joined
     * makes send fail and is copied into lastError.
     */
    public int threadError;
    public int closeError;
    public int status2;

    public SocketPrinter(InetAddress address, int port) {
        socket = null;
        this.port = 0;
        outputStream = null;
        inputStream = null;
        status2 = 0;
        closeError = 0;
        threadError = 0;
        this.address = address;
        this.port = port;
    }

    /**
     * Turns send's exception into a code. Empty data returns 0 without checking that the device is
     * open, and a failure returns the lastError that send just set (-2, the status error code or
     * -109).
     */
    @Override
    public int write(byte[] data) {
        if (data.length == 0) {
            return 0;
        }
        try {
            send(data);
            return 0;
        }catch(IOException e){
            return lastError;
        }
    }

    /**
     * Returns -2 if socket is null, either never opened or already closed. Otherwise it returns 0,
     * since stream and socket close errors are only logged.
     */
    @Override
    public int close() {
        closeError = 0;
        Thread closeThread = new CloseThread();
        closeThread.start();
        try {
            closeThread.join();
        } catch (InterruptedException e) {
        }
        return closeError;
    }

    /**
     * Nulls every field it closes, so a later send fails with -2 and a second close returns -2.
     */
    class CloseThread extends Thread {
        public void run() {
            if (socket == null) {
                Log.e(CloseThread.class.getSimpleName(), "The device is not open.");
                closeError = -2;
                return;
            }
            if (outputStream != null) {
                try {
                    outputStream.flush();
                } catch (IOException e) {
                    Log.e(CloseThread.class.getSimpleName(), "Stream flush error.");
                }
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(CloseThread.class.getSimpleName(), "Stream close error.");
                }
                outputStream = null;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(CloseThread.class.getSimpleName(), "Stream close error.");
                }
                inputStream = null;
            }
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(CloseThread.class.getSimpleName(), "Socket close error.");
            }
            socket = null;
        }
    }

    /**
     * Sends no buffered data. It delivers the full buildInitCommand sequence through send, with
     * the same status check and exceptions.
     */
    @Override
    public void flush() throws IOException {
        send(buildInitCommand());
    }

    /**
     * The status check runs only after the open check and the empty-data return. The write is
     * attempted only if that check left threadError at 0.
     */
    @Override
    public void send(byte[] data) throws IOException {
        if (outputStream == null) {
            lastError = -2;
            throw new IOException("The device is not open.");
        }
        if (data.length == 0) {
            return;
        }
        threadError = 0;
        StatusThread statusThread = new StatusThread(this);
        statusThread.start();
        try {
            statusThread.join();
        } catch (InterruptedException e) {
        }
        if (threadError != 0) {
            lastError = threadError;
            throw new IOException("Device status error.");
        }
        // A write IOException sets lastError to -109, and nothing is written if the socket is no
        // longer connected. The send fails afterwards only when lastError is -109.
        Thread writeThread = new Thread() {
            public void run() {
                if (socket.isConnected()) {
                    try {
                        // data is captured by this anonymous thread, so it must stay unassigned in
                        // send for this to compile.
                        outputStream.write(data);
                        outputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        lastError = -109;
                    }
                }
            }
        };
        writeThread.start();
        try {
            writeThread.join();
        } catch (InterruptedException e) {
        }
        if (lastError == -109) {
            throw new IOException("Device connect error.");
        }
    }

    /**
     * If the init write fails, close runs before open returns, leaving socket and streams null.
     * status2 keeps the -109, and close's own result is dropped.
     */
    @Override
    public int open() {
        Thread openThread = new Thread() {
            public void run() {
                try {
                    status2 = 0;
                    socket = new Socket(address,port);
                    if (socket.isConnected()) {
                        outputStream = new BufferedOutputStream(socket.getOutputStream());
                        inputStream = new BufferedInputStream(socket.getInputStream());
                        socket.setSoTimeout(1000);
                        // Writes through outputStream, so it must follow the stream setup above.
                        status2 = sendInitCommand();
                        if (status2 != 0) {
                            close();
                        }
                    }else{
                        socket = null;
                        status2 = -109;
                    }
                } catch (IOException e) {
                    status2 = -109;
                }
            }
        };
        openThread.start();
        try {
            openThread.join();
        } catch (InterruptedException e) {
        }
        return status2;
    }

    /**
     * Sends only the reset and the command that turns off automatic status return. Requires the
     * socket and outputStream that open sets up. Returns 0 or -109.
     */
    public int sendInitCommand() {
        ByteArrayOutputStream initByteStream = new ByteArrayOutputStream();

        // Repeats the first five bytes that buildInitCommand writes; the character-set, style and
        // margin commands are sent only by flush.
        initByteStream.write(0x1b);
        initByteStream.write(0x40);
        initByteStream.write(0x1d);
        initByteStream.write(0x61);
        initByteStream.write(0x00);
        try {
            // If the socket reports not connected, nothing is written and the method falls through
            // to -109.
            if (socket.isConnected()) {
                outputStream.write(initByteStream.toByteArray());
                outputStream.flush();
                return 0;
            }
        } catch (IOException e) {
            return -109;
        }
        return -109;
    }
}
