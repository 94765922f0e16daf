package regdevice.comm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the register's device service (a program on the Casio register that no registry
 * serves): a plain TCP server on localhost that answers the frames app.device.comm.Transport
 * builds (0x02, ch, subCh, command, level, status, length, data) and keeps the bytes written to
 * the printer. Commands: 3 line settings (answers the buffer size and the read size), 5 write,
 * 6 read (answers DLE EOT status queries with "ready"), 7 device status, 2 finish; others are
 * acknowledged.
 */
public class DeviceService extends Thread {

    public static final int PORT = 61582;
    /** Printer buffer size that the service reports. */
    public static final int BUFFER_SIZE = 4096;

    private final ServerSocket server;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    /** Status byte answered to DLE EOT queries; bit 3 set means offline. */
    public volatile int printerStatus = 0x12;
    private volatile boolean queryPending;

    public DeviceService() throws IOException {
        server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    /** The bytes written to the printer so far. */
    public byte[] written() {
        synchronized (written) {
            return written.toByteArray();
        }
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread session = new Thread(() -> serve(client));
                session.setDaemon(true);
                session.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] header = new byte[13];
                in.readFully(header);
                byte[] data = new byte[ByteBuffer.wrap(header, 9, 4).getInt()];
                in.readFully(data);
                int command = header[3];
                out.write(frame(header, answer(command, data)));
                out.flush();
                if (command == 2) {
                    return;
                }
            }
        } catch (IOException ended) {
        }
    }

    private byte[] answer(int command, byte[] data) {
        switch (command) {
            case 3:
                return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(BUFFER_SIZE).putInt(64).array();
            case 5:
                synchronized (written) {
                    written.write(data, 0, data.length);
                }
                queryPending = data.length == 3 && data[0] == 0x10 && data[1] == 0x04;
                return new byte[0];
            case 6:
                if (queryPending) {
                    queryPending = false;
                    return new byte[] {(byte) printerStatus};
                }
                return new byte[0];
            case 7:
                // printable size (little-endian), head position, error flags (bit 1: ready), warnings
                return new byte[] {(byte) (BUFFER_SIZE & 0xff), (byte) (BUFFER_SIZE >> 8), 0, 0, 0x02, 0};
            default:
                return new byte[0];
        }
    }

    private static byte[] frame(byte[] request, byte[] payload) {
        ByteBuffer frame = ByteBuffer.allocate(13 + payload.length);
        frame.put(request, 0, 5).putInt(0).putInt(payload.length).put(payload);
        return frame.array();
    }
}
