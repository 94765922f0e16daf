/*
 * Runs the same DLE EOT status cascade as SerialPrinter.checkStatus, but over a SocketPrinter's
 * streams on its own thread, and stores the outcome in connection.threadError instead of returning
 * it. Each step checks that the socket reports connected, writes three bytes, flushes, and then
 * tries up to 200 reads with 5 ms pauses. No reply leaves -109, a socket that is not connected
 * gives -109, and an IOException gives -117. How each step's outcome becomes threadError differs
 * from checkStatus, as noted below.
 */
package printer.escpos;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Construct it with a printer whose socket and streams are already set, then start it. run writes
 * threadError exactly once on every path.
 */
public class StatusThread extends Thread {
    public StatusThread(SocketPrinter connection) {
        super();
        this.connection = connection;
    }

    @Override
    public void run() {
        int result = 0;
        int index;

        // A missing output stream ends the run with threadError -2 before any I/O takes place.
        if (connection.outputStream == null) {
            Log.e(StatusThread.class.getSimpleName(), "The device is not open.");
            connection.threadError = -2;
            return;
        }

        if (connection.outputStream == null) {
            connection.lastError = -2;
            Log.e(SocketPrinter.class.getSimpleName(), "The device is not open.");
        }

        // DLE EOT 1: printer status
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(0x10);
        output.write(0x04);
        output.write(0x01);
        try {
            byte[] senddata;
            if (connection.socket.isConnected()) {
                senddata = output.toByteArray();
                connection.outputStream.write(senddata);
                connection.outputStream.flush();
                // result starts at -109 so that 200 attempts without a positive read leave it at
                // -109.
                result = -109;
                for (index = 0; index < 200; index++) {
                    byte[] recvdata = new byte[10];
                    if (connection.inputStream.read(recvdata) > 0) {
                        if ((recvdata[0] & 0x08) != 0) {
                            result = -108;
                            break;
                        }
                        result = 0;
                        break;
                    }

                    try { Thread.sleep(5); } catch(InterruptedException ex) { }
                }
            } else {
                result = -109;
            }
        } catch (IOException ex) {
            result = -117;
        }

        // Only a first reply with bit 0x08 clear gives threadError 0. A timeout, an unconnected
        // socket or an IOException all reach the final else and give -108.
        if (result == 0) {
            connection.threadError = 0;
        } else if (result == -108) {
            if (connection.outputStream == null) {
                connection.lastError = -2;
                Log.e(SocketPrinter.class.getSimpleName(), "The device is not open.");
            }

            // DLE EOT 2: offline cause
            output = new ByteArrayOutputStream();
            output.write(0x10);
            output.write(0x04);
            output.write(0x02);
            try {
                byte[] senddata;
                if (connection.socket.isConnected()) {
                    senddata = output.toByteArray();
                    connection.outputStream.write(senddata);
                    connection.outputStream.flush();
                    result = -109;
                    for (index = 0; index < 200; index++) {
                        byte[] recvdata = new byte[10];
                        if (connection.inputStream.read(recvdata) > 0) {
                            // As in checkStatus, the first matching bit wins: 0x08 gives -112
                            // before 0x04, 0x20 or 0x40 are looked at.
                            if ((recvdata[0] & 0x08) != 0) {
                                result = -112;
                                break;
                            }
                            if ((recvdata[0] & 0x04) != 0) {
                                result = -108;
                                break;
                            }
                            if ((recvdata[0] & 0x20) != 0) {
                                result = -104;
                                break;
                            }
                            if ((recvdata[0] & 0x40) != 0) {
                                result = -117;
                                break;
                            }
                            result = 0;
                            break;
                        }

                        try { Thread.sleep(5); } catch(InterruptedException ex) { }
                    }
                } else {
                    result = -109;
                }
            } catch (IOException ex) {
                // An IOException here also yields -117, so it leads to the error-cause query just
                // as bit 0x40 does.
                result = -117;
            }

            if (result == -117) {
                if (connection.outputStream == null) {
                    connection.lastError = -2;
                    Log.e(SocketPrinter.class.getSimpleName(), "The device is not open.");
                }

                // DLE EOT 3: error cause
                output = new ByteArrayOutputStream();
                output.write(0x10);
                output.write(0x04);
                output.write(0x03);
                try {
                    byte[] senddata;
                    if (connection.socket.isConnected()) {
                        senddata = output.toByteArray();
                        connection.outputStream.write(senddata);
                        connection.outputStream.flush();
                        result = -109;
                        for (index = 0; index < 200; index++) {
                            byte[] recvdata = new byte[10];
                            if (connection.inputStream.read(recvdata) > 0) {
                                if ((recvdata[0] & 0x08) != 0) {
                                    result = -103;
                                } else {
                                    if ((recvdata[0] & 0x20) != 0) {
                                        result = -116;
                                    } else if ((recvdata[0] & 0x40) != 0) {
                                        result = -106;
                                    } else {
                                        result = 0;
                                    }
                                }
                                // Any positive read decodes the reply once and ends the loop,
                                // whichever bit is set.
                                break;
                            }

                            try { Thread.sleep(5); } catch(InterruptedException ex) { }
                        }
                    } else {
                        result = -109;
                    }
                } catch (IOException ex) {
                    result = -117;
                }
                // A timeout stays -109 and a reply with no bits set gives 0, but an IOException in
                // this step is stored as -108.
                if (result == -117) {
                    connection.threadError = -108;
                } else {
                    connection.threadError = result;
                }
            } else if (result == -104) {
                if (connection.outputStream == null) {
                    connection.lastError = -2;
                    Log.e(SocketPrinter.class.getSimpleName(), "The device is not open.");
                }

                // DLE EOT 4: paper sensor status
                output = new ByteArrayOutputStream();
                output.write(0x10);
                output.write(0x04);
                output.write(0x04);
                try {
                    byte[] senddata;
                    if (connection.socket.isConnected()) {
                        senddata = output.toByteArray();
                        connection.outputStream.write(senddata);
                        connection.outputStream.flush();
                        result = -109;
                        for (index = 0; index < 200; index++) {
                            byte[] recvdata = new byte[10];
                            if (connection.inputStream.read(recvdata) > 0) {
                                if ((recvdata[0] & 0x60) != 0) {
                                    result = -104;
                                    break;
                                }
                                result = -104;
                                break;
                            }

                            try { Thread.sleep(5); } catch(InterruptedException ex) { }
                        }
                    } else {
                        result = -109;
                    }
                } catch (IOException ex) {
                }

                // Neither the paper-sensor reply nor an IOException changes the outcome;
                // threadError is -104 whatever happens in this step.
                connection.threadError = -104;
            } else {
                // The offline-cause outcomes 0, -108 and -109 all become -108; only -112 is kept
                // as it is.
                if (result == -112) {
                    connection.threadError = -112;
                } else {
                    connection.threadError = -108;
                }
            }
        } else {
            connection.threadError = -108;
        }
    }

    /**
     * The printer being queried: run reads its socket and streams and writes its threadError and
     * lastError fields.
     */
    public final SocketPrinter connection;
}
