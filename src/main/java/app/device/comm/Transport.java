/*
 * Carries request and reply frames between the app and a printer service over TCP. Each frame has
 * a 13-byte header (0x02, channel, sub-channel, command mode, level, a big-endian status int and a
 * big-endian data length) followed by the data. connect opens a socket and does a first exchange,
 * sendOnConnected exchanges on that socket, and send exchanges once more, then closes it and
 * clears the channel state. Each exchange runs on a new thread that is joined and passes its code
 * back through status; on an emulator connect, send and sendOnConnected return 0 without any
 * network use.
 */
package app.device.comm;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Transport {
    public Thread writeThread;
    public Thread readThread;
    public Socket dataSocket;

    public Socket connection = null;
    public int channel = 0;
    public int subChannel = 0;
    /**
     * Holds the level given to connect, not a command mode; connect's level-1 check compares
     * against it and send resets it.
     */
    public int mode = 0;
    public byte[] sendFrame;
    public byte[] recvFrame;
    public int status;
    /**
     * Payload length of the last parsed reply, already clamped; DeviceClient copies it into
     * lastResult.
     */
    public int payloadLength = 0;

    /**
     * Returns the big-endian status int at offset 5 and sets payloadLength from offset 9, clamped
     * to what both arrays can hold: a 77-byte reply frame, a 64-byte data array and a header
     * length of 100 give 64. Payload bytes from offset 13 are copied only when the status is 0.
     */
    public final int parseResponse(byte[] recvData, byte[] data) {
        ByteBuffer b;

        // read status
        b = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE);
        b.put(recvData, 5, Integer.SIZE/Byte.SIZE);
        b.order(ByteOrder.BIG_ENDIAN);
        int resultCode = b.getInt(0);

        // 返ってきた実データの長さを取得
        b = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE);
        b.put(recvData, 9, Integer.SIZE/Byte.SIZE);
        b.order(ByteOrder.BIG_ENDIAN);
        payloadLength = b.getInt(0);
        int available = Math.max(0, Math.min(data.length, recvData.length - 13));
        if (payloadLength < 0) payloadLength = 0;
        if (payloadLength > available) payloadLength = available;

        // 返ってきた実データ部分だけを抜き出す
        if (resultCode == 0) {
            for(int i=0; i<payloadLength; i++) {
                data[i] = recvData[i + 13];
            }
        }

        return resultCode;
    }

    public int connect(final int level, final int mode, final int ch, final int subCh, byte[] sendData, int dataLength, byte[] recvData, final String host) throws IOException, InterruptedException {
        if (isEmulator()) {
            return 0;
        }
        int recvLength = 0;
        // Reply capacity depends on the command mode: 3 allows 256 bytes, 6 allows 1500, any other
        // 64.
        switch(mode) {
            case 0x03:
                recvLength = 256;
                break;
            case 0x06:
                recvLength = 1500;
                break;
            default:
                recvLength = 64;
                break;
        }
        if (recvLength == 0) return -1;

        sendFrame = new byte[13 + dataLength];
        recvFrame = new byte[13 + recvLength];
        buildFrame(mode, ch, subCh, level, sendData, dataLength, sendFrame);

        // With a socket still open, level 2 is refused with -3, level 1 replaces the old socket
        // only if the previous connect also used level 1, and any other level returns -1.
        if (connection != null) {
            switch(level) {
                case 2:
                    // TODO:コネクション中に別ch別subchの接続を許可するには別ソケットをもたせる必要あり
                    return -3;
                case 1:
                    if (this.mode != level) {
                        return -3;
                    }
                    connection.close();
                    connection = null;
                    break;
                default:
                    return -1;
            }
        }

        this.mode = level;

        Thread th = new Thread(){
            @Override
            public void run(){
                try {
                    int[] recvLen = new int[1];
                    // connection setup
                    connection = new Socket(host, 61582);
                    // Any IOException here, including a failed connect to port 61582, becomes -4.
                    status = exchange(sendFrame, recvFrame, connection, recvLen, 10000);
                } catch (IOException e) {
                    status = -4;
                }
            }
        };
        th.start();
        th.join();

        channel = ch;
        subChannel = subCh;
        if (status != 0) {
            return status;
        }
        return parseResponse(recvFrame, recvData);
    }

    /**
     * Ends a connection: one exchange, then the socket is closed and set to null, and channel,
     * subChannel and mode go back to 0 whatever the result. With no connection it returns 0
     * without sending.
     */
    public int send(final int mode, byte[] sendData, int dataLength, byte[] recvData) throws InterruptedException {

        if (isEmulator()) {
            return 0;
        }

        if(connection == null) {
            return 0;
        }
        int recvLength = 0;
        switch(mode) {
            case 0x03:
                recvLength = 256;
                break;
            case 0x06:
                recvLength = 1500;
                break;
            default:
                recvLength = 64;
                break;
        }
        if (recvLength == 0) return -1;

        sendFrame = new byte[13 + dataLength];
        recvFrame = new byte[13 + recvLength];
        buildFrame(mode, channel, subChannel, this.mode, sendData, dataLength, sendFrame);

        Thread th = new Thread(){
            @Override
            public void run(){
                try {
                    int[] recvLen = new int[1];
                    status = exchange(sendFrame, recvFrame, connection, recvLen, 10000);
                    // Close socket
                    connection.close();
                    connection = null;
                } catch (IOException e) {
                    status = -5;
                    // The failed socket is dropped too, so the next connect is not refused
                    try {
                        connection.close();
                    } catch (IOException closed) {
                    }
                    connection = null;
                }
            }
        };
        th.start();
        th.join();

        channel = 0;
        subChannel = 0;
        this.mode = 0;
        if (status != 0) {
            return status;
        }

        return parseResponse(recvFrame, recvData);
    }


    /**
     * Writes the frame, then reads with a timeout in milliseconds until the header and its
     * announced length are in or the frame is full. Returns 0 with the byte count in recvLen[0],
     * -2 when the first read gets nothing, -9 on timeout and -5 for a null socket; other
     * IOExceptions reach the caller.
     */
    public final int exchange(byte[] sendFrame, byte[] recvFrame, Socket connection, int[] recvLen, int timeout) throws IOException {
        if (connection == null) return -5;
        connection.setSoTimeout(timeout);
        InputStream is = connection.getInputStream();
        OutputStream os = connection.getOutputStream();
        int ret = -5;
        try {
            if (connection.isConnected()) {
                os.write(sendFrame);
            }
            if (connection.isConnected()) {
                // A reply can arrive in several segments: reading goes on until the header and the
                // data length it gives are in, or the frame is full.
                int recvTotalLen = is.read(recvFrame);
                // E.g. with a 77-byte frame: after 10 bytes the header is incomplete; once 20
                // bytes are in and the length field says 30, reading goes on to 43.
                while (recvTotalLen > 0 && recvTotalLen < recvFrame.length
                        && (recvTotalLen < 13 || recvTotalLen < 13 + ByteBuffer.wrap(recvFrame, 9, 4).getInt())) {
                    int count = is.read(recvFrame, recvTotalLen, recvFrame.length - recvTotalLen);
                    if (count <= 0) break;
                    recvTotalLen += count;
                }
                if (recvTotalLen > 0) {
                    recvLen[0] = recvTotalLen;
                    ret = 0;
                } else {
                    ret = -2;
                }
            }
        } catch(SocketTimeoutException e) {
            // タイムアウト
            ret = -9;
        } finally {
            // The timeout is cleared again, so later reads on this socket block without limit.
            connection.setSoTimeout(0);
        }
        return ret;
    }

    /**
     * True when the build model or product is sdk in any letter case, or the model is exactly
     * generic_x86.
     */
    public final boolean isEmulator() {
        return Build.MODEL.equalsIgnoreCase("sdk")
                || Build.PRODUCT.equalsIgnoreCase("sdk")
                || Build.MODEL.equals("generic_x86");
    }

    // Utility function
    public final boolean buildFrame(int mode, int ch, int subCh, int level, byte[] sendData, int dataLength, byte[] buffer) {
        // buffer must hold 13 + dataLength bytes; ch, subCh, mode and level keep only their low
        // byte.
        buffer[0] = 0x02;
        buffer[1] = (byte)ch;
        buffer[2] = (byte)subCh;
        buffer[3] = (byte)mode;
        buffer[4] = (byte)level;
        // status
        putInt32(buffer, 5, 0);
        // データ部分の長さを読み込めるように
        putInt32(buffer, 9, dataLength);
        // データをコピー
        for (int i=0; i<dataLength; i++) buffer[13 + i] = sendData[i];
        return true;
    }
    /**
     * Stores value most significant byte first, e.g. 300 as 00 00 01 2C.
     */
    public final boolean putInt32(byte[] buffer, int offset, int value) {
        ByteBuffer b = ByteBuffer.allocate(Integer.SIZE/Byte.SIZE);
        b.putInt(value);
        b.order(ByteOrder.BIG_ENDIAN);
        int result = b.getInt(0);
        buffer[offset + 0] = (byte) ((result >> 24) & 0xff);
        buffer[offset + 1] = (byte) ((result >> 16) & 0xff);
        buffer[offset + 2] = (byte) ((result >> 8) & 0xff);
        buffer[offset + 3] = (byte) ((result >> 0) & 0xff);
        return true;
    }

    public interface Callback {

    };
    /**
     * Exchanges on the socket left by connect, using its channel, sub-channel and level, and keeps
     * the socket open. The reply capacity is recvData's length, so parseResponse can fill all of
     * recvData.
     */
    public int sendOnConnected(int mode, byte[] sendData, int dataLength, byte[] recvData) throws InterruptedException {
        if (isEmulator()) {
            return 0;
        }
        int recvLength = recvData.length;
        sendFrame = new byte[13 + dataLength];
        recvFrame = new byte[13 + recvLength];
        buildFrame(mode, channel, subChannel, this.mode, sendData, dataLength, sendFrame);
        if(connection == null || connection.isClosed()) {
            return -2;
        }
        Thread th = new Thread(){
            @Override
            public void run(){
                int[] recvLen = new int[1];
                try {
                    status = exchange(sendFrame, recvFrame, connection, recvLen, 10000);
                } catch (IOException e) {
                    status = -5;
                }
            }
        };
        th.start();
        th.join();

        if (status != 0) {
            return status;
        }
        return parseResponse(recvFrame, recvData);
    }

}
