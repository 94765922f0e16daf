package com.ixdeno.poshardwaremanager;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.IntBinaryOperator;

/**
 * A device service on the register's port whose answers a test scripts: the script gives the status
 * for each frame's command and its number on the connection, or RESET to reset the connection.
 * Each answer goes out in two parts, as a network may deliver it. It keeps the commands it got;
 * closing it drops its connections.
 */
public class ScriptedDeviceService extends Thread implements AutoCloseable {

    public static final int RESET = Integer.MIN_VALUE;
    public final List<Integer> commands = new CopyOnWriteArrayList<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final IntBinaryOperator script;

    public ScriptedDeviceService(IntBinaryOperator script) throws Exception {
        this.script = script;
        server = new ServerSocket(regdevice.comm.DeviceService.PORT, 50, InetAddress.getLoopbackAddress());
        setDaemon(true);
        start();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                Thread session = new Thread(() -> serve(socket));
                session.setDaemon(true);
                session.start();
            } catch (Exception closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            for (int frame = 0; ; frame++) {
                byte[] header = new byte[13];
                in.readFully(header);
                in.readFully(new byte[ByteBuffer.wrap(header, 9, 4).getInt()]);
                commands.add((int) header[3]);
                int status = script.applyAsInt(header[3], frame);
                if (status == RESET) {
                    s.setSoLinger(true, 0);
                    return;
                }
                byte[] answer = ByteBuffer.allocate(13).put(header, 0, 5).putInt(status).putInt(0).array();
                out.write(answer, 0, 7);
                out.flush();
                Thread.sleep(100);
                out.write(answer, 7, 6);
                out.flush();
            }
        } catch (Exception ended) {
        }
    }

    @Override
    public void close() throws Exception {
        server.close();
        join();
        for (Socket connection : connections) connection.close();
    }
}
