/*
 * Holds one Transport connection for a printer channel. open or openSimple connects and records
 * the parameters in info on success; sendCommand then exchanges frames over that connection and
 * keeps the reply's payload length in lastResult; finish sends a last command, closes the data
 * socket and interrupts the reader and writer threads. startService launches an Android service
 * through the shell am command.
 */
package app.device.comm;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

public class DeviceClient implements Transport.Callback {
    public interface Responder {
    };

    public class ConnectionInfo {
        public int type;
        public int mode;
        public int channel;
        public int slot;
        public int level;
        public String host;
    }

    public Transport transport;
    public String host;
    public int lastResult;
    public ConnectionInfo info;

    /**
     * Runs am startservice for a fixed component and waits for it to exit; returns false on an
     * exec or wait failure or a non-zero exit code, otherwise true after a 100 ms pause whose
     * interruption is ignored.
     */
    public final boolean startService() {
        ArrayList<String> command = new ArrayList<String>();
        command.add("am");
        command.add("startservice");
        command.add("-n");
        command.add("jp.co.casio.vx.regdevice.comm/.MainService");

        Log.i("DeviceCommon", command.toString());
        int result;
        try {
            Process process = Runtime.getRuntime().exec(command.toArray(new String[command.size()]));
            result = process.waitFor();
            // Its streams are closed with it
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        if (result != 0) {
            return false;
        }

        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }
        return true;

    }
    /**
     * Drops the transport reference and clears host and lastResult, but leaves info as it is.
     */
    public final int reset() {
        host = null;
        transport = null;
        lastResult = 0;
        return 0;
    }


    public DeviceClient() {
        reset();
    }

    /**
     * type is passed as the transport's mode, which picks the reply size (3 gives 256 bytes, 6
     * gives 1500, any other 64), and level decides how an existing socket is handled. An existing
     * Transport is reused; IOException and InterruptedException are swallowed, leaving -4.
     */
    public final int open(final int type, final int mode, final int ch, final int slot, final int level, final String hostName) {
        // サービスに接続、プリンタにチャネルを開く

        byte[] sendData = new byte[64];
        byte[] recvData = new byte[64];

        host = hostName != null ? hostName : "localhost";
        int ret = -4;
        try {
            if (transport == null) {
                transport = new Transport();
            }
            ret = transport.connect(level, type, ch, slot, sendData, 0, recvData, host);

            if (ret == 0) {
                info = new ConnectionInfo();
                info.type = type;
                info.mode = mode;
                info.channel = ch;
                info.slot = slot;
                info.level = level;
                info.host = host;
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
        return ret;
    }

    /**
     * Same as open, but info.mode is stored as 0.
     */
    public final int openSimple(final int type, final int ch, final int slot, final int level, final String hostName) {
        byte[] sendData = new byte[64];
        byte[] recvData = new byte[64];

        host = hostName != null ? hostName : "localhost";
        int ret = -4;
        try {
            if (transport == null) {
                transport = new Transport();
            }
            ret = transport.connect(level, type, ch, slot, sendData, 0, recvData, host);

            if (ret == 0) {
                info = new ConnectionInfo();
                info.type = type;
                info.mode = 0;
                info.channel = ch;
                info.slot = slot;
                info.level = level;
                info.host = host;
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }

        return ret;
    }

    /**
     * With no transport it resets and returns -2; any exception from the transport becomes -5 and
     * leaves lastResult untouched.
     */
    public int sendCommand(int mode, byte[] sendData, int dataLength, byte[] recvData) {
        int ret = -5;

        if(transport == null) {
            reset();
            return -2;
        }
        try {
            ret = transport.sendOnConnected(mode, sendData, dataLength, recvData);
            lastResult = transport.payloadLength;
        } catch (Exception e) {
            ret = -5;
        }
        return ret;
    }

    /**
     * The closing command goes out with an empty data part, and Transport.send closes its socket
     * afterwards; an interrupt leaves -5.
     */
    public int finish(int mode) {
        byte[] sendData = new byte[64];
        byte[] recvData = new byte[64];

        if(transport == null) {
            reset();
            return -2;
        }
        int ret = -5;
        try {
            ret = transport.send(mode, sendData, 0, recvData);
        } catch (InterruptedException e) {
            // status = -5
        }

        // reader
        if(transport.dataSocket != null) {
            try {
                // The data socket is closed on a separate thread that is joined, so that close is
                // done before the reader and writer threads are interrupted.
                Thread th = new SocketCloser(transport);
                th.start();
                th.join();
            } catch (InterruptedException e) {
            }
        }

        if(transport.readThread != null) {
            transport.readThread.interrupt();
        }
        // writer
        if(transport.writeThread != null) {
            transport.writeThread.interrupt();
        }

        // State is cleared only on success; after a failure transport and info stay set.
        if (ret == 0) {
            reset();
            info = null;
        }
        return ret;

    }
}
