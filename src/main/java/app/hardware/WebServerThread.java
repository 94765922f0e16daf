package app.hardware;

import android.os.Looper;

import app.util.AppLogger;

import app.printer.defaults.AppPreferences;
import app.webserver.HttpServer;
import app.webserver.HttpsServer;

import com.ixdeno.poshardwaremanager.service.WebServerService;

/**
 * Start the webserver in thread.
 */

public class WebServerThread implements Runnable {

    public WebServerThread(WebServerService service)
    {
    }

    @Override
    public void run()
    {
        try
        {
            // A Looper is prepared so that loop() below serves what is queued on this thread.
            Looper.prepare();
            // "http" creates only webServer, "https" only secureServer, and "both" creates
            // both. Any other value, compared case-sensitively, starts nothing.
            if(AppPreferences.getWebServerType().equals("http"))
            {
                WebServerService.webServer = new HttpServer(WebServerService.serviceContext);
            }
            else if(AppPreferences.getWebServerType().equals("https"))
            {
                WebServerService.secureServer = new HttpsServer(WebServerService.serviceContext);
            }
            else if(AppPreferences.getWebServerType().equals("both"))
            {
                WebServerService.webServer = new HttpServer(WebServerService.serviceContext);
                WebServerService.secureServer = new HttpsServer(WebServerService.serviceContext);
            }
            if(WebServerService.webServer != null) {
                WebServerService.webServer.startServer();
            }
            if(WebServerService.secureServer != null) {
                WebServerService.secureServer.startServer();
            }
            // && binds tighter than ||, so AppLogger.stopWebServer() runs if either created server is
            // not flagged as started.
            if(WebServerService.webServer != null
                    && !AppPreferences.isWebServerStarted()
                    || (WebServerService.secureServer != null
                    && !AppPreferences.isWebServerSecureStarted()))
            {
                AppLogger.stopWebServer();
            }
            // The servers run on their own threads: this looper ends once what is queued has run.
            Looper.myLooper().quitSafely();
            Looper.loop();
        }
        catch (Exception e)
        {
            AppLogger.logError("Exception while starting server in thread:",e);
        }
    }
}
