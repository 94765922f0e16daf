package app.webserver;

import app.util.AppLogger;

import android.content.Context;

import app.printer.defaults.AppPreferences;

import b.c.c.a.b.f;

public class HttpServer extends b.c.c.a.b.e implements WebServerType {

    public static HttpServer instance = null;
    public Context context = null;

    public HttpServer(Context context){
        super(Integer.parseInt(AppPreferences.getWebServerPort()));
        this.context = context;
        instance = this;
        AppLogger.logDebug("HTTPWebServer Constructor " + AppPreferences.getWebServerPort());
    }

    @Override
    public f d(b.c.c.a.a.e session) {
        AppLogger.logDebug("HTTPWebServer openWebSocket " + ((b.c.c.a.a.d)session).g);
        if (AppPreferences.isWebServerHWConfigRFID() && ((b.c.c.a.a.d)session).g.trim().equals("/"+AppPreferences.getWebServerRFIDURL())) {
            AppLogger.logDebug("HTTPWebServer creating RFIDWebSocket " + ((b.c.c.a.a.d) session).g);
            AppLogger.logInfo("HTTP WebServer socket created");
            socket = new RfidWebSocket(this, session, false);
            return socket;
        }
        return null;
    }

    @Override
    public b.c.c.a.a.i.c_2 b(b.c.c.a.a.e session) {
        return WebResponses.buildResponse(context, session, false);
    }

    public synchronized void startServer() {
        try {
            AppLogger.logDebug("HTTPWebServer startServer started");
            if (instance == null) {
                AppPreferences.setWebServerStarted(false);
                return;
            }
            instance.c();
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
            if (instance.b()) {
                instance.a();
                instance.d();
            }
            AppPreferences.setWebServerStarted(false);
            AppLogger.logDebug("HTTPWebServer stopServer finished");
            AppLogger.logInfo("HTTP WebServer stopped");
        } catch (Exception e){
            AppLogger.logError("Exception while stopping HTTPWebServer:",e);
        }
    }


    public static f socket = null;
}
