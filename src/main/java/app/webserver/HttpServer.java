/*
 * Runs the plain HTTP side of the local web server on NanoWSD. Ordinary requests go to
 * WebResponses.buildResponse, and a WebSocket upgrade to the configured RFID path becomes an
 * RfidWebSocket. The constructor registers itself as the static instance, which startServer and
 * stopServer then act on, and both record the running state in AppPreferences.
 */
package app.webserver;

import app.util.AppLogger;

import android.content.Context;

import app.printer.defaults.AppPreferences;

import fi.iki.elonen.NanoWSD;

public class HttpServer extends NanoWSD implements WebServer {

    public static HttpServer instance = null;
    public Context context = null;

    public HttpServer(Context context){
        // The port comes from a preference string; a non-numeric value throws
        // NumberFormatException out of the constructor.
        super(Integer.parseInt(AppPreferences.getWebServerPort()));
        this.context = context;
        instance = this;
        AppLogger.logDebug("HTTPWebServer Constructor " + AppPreferences.getWebServerPort());
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession session) {
        AppLogger.logDebug("HTTPWebServer openWebSocket " + session.getUri());
        // Accepted only when RFID is enabled and the trimmed URI equals a slash plus the
        // configured path, e.g. a path of "rfid" matches "/rfid" but not "/rfid/"; other upgrade
        // requests get null.
        if (AppPreferences.isWebServerHWConfigRFID() && session.getUri().trim().equals("/"+AppPreferences.getWebServerRFIDURL())) {
            AppLogger.logDebug("HTTPWebServer creating RFIDWebSocket " + session.getUri());
            AppLogger.logInfo("HTTP WebServer socket created");
            socket = new RfidWebSocket(this, session, false);
            return socket;
        }
        return null;
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        return WebResponses.buildResponse(context, session, false);
    }

    public synchronized void startServer() {
        try {
            AppLogger.logDebug("HTTPWebServer startServer started");
            // The started flag is cleared whenever the server cannot run, either because no
            // instance has been constructed or because start throws, for example when the port
            // cannot be bound.
            if (instance == null) {
                AppPreferences.setWebServerStarted(false);
                return;
            }
            instance.start();
            AppPreferences.setWebServerStarted(true);
            AppLogger.logDebug("HTTPWebServer startServer finished");
            AppLogger.logInfo("HTTP WebServer started");
        } catch (Exception e){
            AppPreferences.setWebServerStarted(false);
            AppLogger.logError("Exception while starting HTTPWebServer:",e);
        }
    }

    public synchronized void stopServer() {
        try {
            AppLogger.logDebug("HTTPWebServer stopServer started");
            if (instance == null) {
                AppPreferences.setWebServerStarted(false);
                return;
            }
            // Connections are closed and the server stopped only if it is running; if this throws,
            // the catch only logs, so the started flag keeps its previous value.
            if (instance.isAlive()) {
                instance.closeAllConnections();
                instance.stop();
            }
            AppPreferences.setWebServerStarted(false);
            AppLogger.logDebug("HTTPWebServer stopServer finished");
            AppLogger.logInfo("HTTP WebServer stopped");
        } catch (Exception e){
            AppLogger.logError("Exception while stopping HTTPWebServer:",e);
        }
    }


    /**
     * Last RFID socket accepted by this server class, shared across instances and replaced on each
     * accepted upgrade.
     */
    public static WebSocket socket = null;
}
