/*
 * Sends numbered commands to a printer through a DeviceClient: 5 writes data, 6 reads a reply, 7
 * reads six status bytes and 9 sets a mode. read, write, readInfo and setMode return -2 while
 * opened is 0; other results are the client's status codes. waitReady polls by pairing an empty
 * write with a status fetch, and StatusRecord turns the status bytes into fields.
 */
package app.device.comm;

import java.nio.ByteBuffer;

public class Device implements DeviceClient.Responder {
    /**
     * Keeps only the size value and the outCoverOpen bit; the other flags exist only as locals
     * inside parse.
     */
    public class StatusRecord {
        public int status = 0;
        public boolean outCoverOpen = false;
        public void parse(byte[] data) {
            int ptr = 0;

            // size of printable area
            status = data[ptr] & 0xff; ptr++;
            // Bytes 0 and 1 form a little-endian 16-bit value, e.g. 0x10 then 0x02 gives 16 +
            // 2*256 = 528.
            status += (data[ptr] & 0xff) * 256; ptr++;
            // absolute head position hi
            ptr++;
            // absolute head position lo
            ptr++;

            // error status
            {
                byte flags = data[ptr];
                boolean inCoverOpen = (flags & 1) != 0;
                // Of the error byte at index 4 only bit value 2 is kept; the warning byte at index
                // 5 is read into locals only.
                outCoverOpen = (flags & 2) != 0;
                boolean cutterError = (flags & 4) != 0;
                boolean carridgeError = (flags & 8) != 0;
            }
            ptr++;

            // warn status
            {
                byte flags = data[ptr];
                boolean inCoverOpenWarn = (flags & 1) != 0;
                boolean outCoverOpenWarn = (flags & 2) != 0;
                boolean paperEndWarn = (flags & 4) != 0;
                boolean idleWarn = (flags & 8) != 0;
                boolean carridgeWarn = (flags & 16) != 0;
            }
            ptr++;

        }
    }

    public int opened;
    public int responseSize = 0;
    public DeviceClient client;
    public int chunkSize = 1500;
    /**
     * Upper bound for write's size and the status value waitReady waits for; at the default 0,
     * write accepts only size 0.
     */
    public int maxLength = 0;

    public int readInfo(byte[] status) {
        // バイナリステータスの読み込み
        // 引数:status 読み取ったステータスを入れる前もって最低6バイト以上持つバッファを用意して渡す
        // 戻り値
        // -1:引数不正、-2:NG(CLOSED), -9:NG(timeout)

        if(opened == 0) {
            return -2;
        }
        if(status == null || status.length < 6) {
            return -1;
        }
        int ret = -5;

        byte[] sendData = new byte[64];
        byte[] recvData = new byte[64];

        // The request carries no data; on success only the first six of the 64 reply bytes are
        // copied out.
        ret = client.sendCommand(7, sendData, 0, recvData);
        if(ret == 0) {
            for(int i = 0; i < 6; i++) {
                status[i] = recvData[i];
            }
        }
        return ret;
    }

    public int write(byte[] data, int size) {
        // プリンタへデータ転送

        // Parameters
        // * size 転送のバイトをsizeが示す個数分data先頭から送信
        // 0を指定するとデータ部が空の電文を送信

        if(opened == 0) {
            return -2;
        }

        if(size > data.length | size > maxLength) {
            return -1;
        }

        int ret = -5;

        ByteBuffer b = ByteBuffer.wrap(data);

        byte[] sendData;
        byte[] recvData = new byte[64];


        if(size != 0) {
            while(size > 0) {

                // Chunks are chunkSize bytes until the remainder fits: size 3200 with chunkSize
                // 1500 sends 1500, 1500, then 200, taken in order from the wrapped buffer.
                if (size > chunkSize) sendData = new byte[chunkSize];
                else sendData = new byte[size];

                b.get(sendData, 0, sendData.length);
                ret = client.sendCommand(5, sendData, sendData.length, recvData);

                size -= sendData.length;

                // The first failing chunk ends the transfer with its code; chunks before it have
                // already been sent.
                if (ret != 0) {
                    return ret;
                }
            }
        }else{
            sendData = new byte[1];
            ret = client.sendCommand(5, sendData, 0, recvData);
        }

        return ret;
    }

    /**
     * Needs a non-null array whose first element is already created; the status bytes come through
     * readInfo into a 64-byte buffer.
     */
    public int fetchStatus(StatusRecord[] record) {

        if(record == null) {
            return -1;
        }
        int ret = -5;

        byte[] recvData = new byte[64];

        ret = readInfo(recvData);
        if(ret == 0) {
            record[0].parse(recvData);
        }
        return ret;
    }

    public int waitReady() {
        // polls until the reported size reaches maxLength, giving up after 100 retries
        int ret = -5;
        int ii = 0;
        while(true) {
            // Each round sends an empty write and then reads the status; a non-zero code from
            // either ends the wait at once.
            ret = write(new byte[] {0}, 0);
            if (ret != 0 ) 
                return ret;
            StatusRecord record[] = new StatusRecord[1];
            record[0] = new StatusRecord();
            ret = fetchStatus(record);
            if(ret != 0) 
                return ret;
            if(record[0].status >= maxLength) 
                break;
            // ii is checked before it is incremented, so -9 comes on the 102nd status read, when
            // ii has reached 101.
            if(ii > 100) {
                ret = -9;
                break;
            }
            ii++;
        }
        return ret;
    }


    public int setMode(int mode) {
        // モード指定
        // 戻り値
        // -2:NG(CLOSED)


        if(opened == 0) return -2;
        int ret;

        byte[] sendData = new byte[64];
        byte[] recvData = new byte[64];

        // Only bit values 1 and 8 of mode survive: 0x0F sends 0x09 and 6 sends 0.
        sendData[0] = (byte)(mode & 0x09);
        ret = client.sendCommand(9, sendData, 1, recvData);

        return ret;
    }

    public Device() {
        maxLength = 0;
        responseSize = 0;
        chunkSize = 1500;
        client = new DeviceClient();
        opened = 0;
    }

    public int read(byte[] data) {

        if(opened == 0) {
            return -2;
        }

        int ret = -5;
        byte[] sendData = new byte[64];
        // The reply buffer is responseSize bytes, so at the default 0 no payload can come back and
        // the call returns 0.
        byte[] recvData = new byte[responseSize];

        ret = client.sendCommand(6, sendData, 0, recvData);

        if(ret == 0) {
            // lastResult is the payload length the transport parsed; it is cut to data's size,
            // e.g. 40 bytes into a 32-byte array returns 32.
            int effectiveLen = client.lastResult;

            if(effectiveLen > data.length) {
                effectiveLen = data.length;
            }

            for(int i = 0; i < effectiveLen; i++) {
                data[i] = recvData[i];
            }

            ret = effectiveLen;
        }

        return ret;
    }

    public final int close() {
        int ret = 0;
        this.opened = 0;
        return ret;
    }
}
