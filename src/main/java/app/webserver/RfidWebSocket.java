/*
 * Represents one RFID WebSocket connection opened by the HTTP or HTTPS server. Each socket adds
 * itself to the shared static openSockets list when opened and removes itself on close. sendData
 * pushes a string to every listed socket whose server and connection are both still alive.
 * Incoming text of the form prefix:value is answered with uuid:value.
 */
package app.webserver;

import app.util.AppLogger;

import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoWSD;
import fi.iki.elonen.NanoWSD.WebSocketFrame;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RfidWebSocket extends NanoWSD.WebSocket {

    public WebServer server = null;
    /**
     * Tells sendData which class to cast server to: true for HttpsServer, false for HttpServer.
     */
    public boolean secure = false;
    // Sockets open and close on server threads while a send iterates the list
    public static List<RfidWebSocket> openSockets = new CopyOnWriteArrayList<>();

    public RfidWebSocket(WebServer server, IHTTPSession handshake, boolean secure) {
        super(handshake);
        this.server = server;
        this.secure = secure;
        AppLogger.logDebug("RFIDWebSocket constructor " + handshake.getUri());
    }

    /**
     * Iterates a snapshot of the list, so sockets added or removed meanwhile do not disturb the
     * loop. Returns true when at least one socket received the data; an exception from any send
     * ends the loop, is logged, and the method then returns false.
     */
    public static boolean sendData(String data){
        try {
            boolean sentSuccessfully = false;
            Iterator<RfidWebSocket> it = openSockets.iterator();
            while (it.hasNext()){
                boolean keepAlive = false;
                RfidWebSocket socket = it.next();
                if (socket.secure){
                    keepAlive = (((HttpsServer)socket.server).isAlive() && socket.isOpen());
                }
                else {
                    keepAlive = (((HttpServer)socket.server).isAlive() && socket.isOpen());
                }
                if (keepAlive){
                    socket.send(data);
                    sentSuccessfully = true;
                }
            }
            if (sentSuccessfully) AppLogger.logInfo("RFIDWebSocket Data Sent : " + data); else AppLogger.logInfo("RFIDWebSocket Data Not Sent : " + data);
            return sentSuccessfully;
        } catch (Exception e){
            AppLogger.logError("Exception in sendDataThroughSocket", e);
        }
        return false;
    }

    @Override
    protected void onMessage(WebSocketFrame message) {
        try {
            message.setMaskingKey(null);
            AppLogger.logDebug("RFIDWebSocket onMessage" + message.getTextPayload());
            // Requires a colon after at least one character; the reply uses the text between the
            // first and second colon, so "id:42" gives "uuid:42", "a:b:c" gives "uuid:b" and "a:"
            // gives "uuid:".
            if (message.getTextPayload().indexOf(":") > 0){
                send("uuid:"+message.getTextPayload().split(":", -1)[1]);
            }
        } catch (IOException e) {
            // An IO failure while replying is rethrown unchecked instead of being handled here.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onOpen() {
        AppLogger.logDebug("RFIDWebSocket onOpen");
        // A socket is registered only once it is open, so sendData never reaches one that is still
        // in its handshake.
        openSockets.add(this);
    }

    @Override
    protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        openSockets.remove(this);
    }

    @Override
    protected void onPong(WebSocketFrame pong) {
    }

    @Override
    protected void onException(IOException reason) {
        AppLogger.logDebug("RFIDWebSocket onException " + reason.getMessage());
        AppLogger.logError(reason);
    }
}
