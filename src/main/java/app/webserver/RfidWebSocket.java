package app.webserver;

import app.util.AppLogger;

import b.c.c.a.b.f;
import b.c.c.a.b.h;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RfidWebSocket extends f {

    public WebServerType server = null;
    public boolean secure = false;
    // Sockets open and close on server threads while a send iterates the list
    public static List<RfidWebSocket> openSockets = new CopyOnWriteArrayList<>();

    public RfidWebSocket(WebServerType server, b.c.c.a.a.e handshake, boolean secure) {
        super(handshake);
        this.server = server;
        this.secure = secure;
        AppLogger.logDebug("RFIDWebSocket constructor " + ((b.c.c.a.a.d)handshake).g);
    }

    public static boolean sendData(String data){
        try {
            boolean sentSuccessfully = false;
            Iterator<RfidWebSocket> it = openSockets.iterator();
            while (it.hasNext()){
                boolean keepAlive = false;
                RfidWebSocket socket = it.next();
                if (socket.secure){
                    keepAlive = (((HttpsServer)socket.server).b() && socket.f == b.c.c.a.b.d.OPEN);
                }
                else {
                    keepAlive = (((HttpServer)socket.server).b() && socket.f == b.c.c.a.b.d.OPEN);
                }
                if (keepAlive){
                    socket.a(data);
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
    public void b(h message) {
        try {
            message.b(null);
            AppLogger.logDebug("RFIDWebSocket onMessage" + message.a());
            if (message.a().indexOf(":") > 0){
                a("uuid:"+message.a().split(":", -1)[1]);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void a() {
        AppLogger.logDebug("RFIDWebSocket onOpen");
        openSockets.add(this);
    }

    @Override
    protected void onClose(fi.iki.elonen.NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        super.onClose(code, reason, initiatedByRemote);
        openSockets.remove(this);
    }

    @Override
    public void a(IOException reason) {
        AppLogger.logDebug("RFIDWebSocket onException " + reason.getMessage());
        AppLogger.logError(reason);
    }
}
