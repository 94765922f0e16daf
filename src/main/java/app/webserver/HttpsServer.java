/*
 * Runs the TLS side of the local web server on NanoWSD, using the secure port preference. It
 * mirrors the plain server: the constructor registers the static instance, HTTP requests go to
 * WebResponses.buildResponse with secured set, and the RFID path upgrades to an RfidWebSocket
 * marked secure. startServer loads a PKCS12 key store from a raw resource, builds an SSLContext
 * from it, makes the server secure and starts it, recording the outcome in AppPreferences.
 */
package app.webserver;

import app.util.AppLogger;

import android.content.Context;

import app.printer.defaults.AppPreferences;

import fi.iki.elonen.NanoWSD;

import com.ixdeno.poshardwaremanager.R;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HttpsServer extends NanoWSD implements WebServer {

    public static HttpsServer instance = null;
    public Context context = null;

    public HttpsServer(Context context){
        super(Integer.parseInt(AppPreferences.getWebServerSecurePort()));
        this.context = context;
        instance = this;
        AppLogger.logDebug("HTTPSWebServer Constructor " + AppPreferences.getWebServerSecurePort());
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession session) {
        AppLogger.logDebug("HTTPSWebServer openWebSocket " + session.getUri());
        AppLogger.logInfo("HTTPS WebServer socket created");
        // Same path rule as the plain server: RFID must be enabled and the trimmed URI must equal
        // a slash plus the configured path; any other upgrade request gets null.
        if (AppPreferences.isWebServerHWConfigRFID() && session.getUri().trim().equals("/"+AppPreferences.getWebServerRFIDURL())) {
            socket = new RfidWebSocket(this, session, true);
            return socket;
        }
        return null;
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        return WebResponses.buildResponse(context, session, true);
    }

    public synchronized void startServer() {
        try {
            AppLogger.logDebug("HTTPSWebServer startServer started");
            if (instance == null) {
                AppPreferences.setWebServerSecureStarted(false);
                return;
            }
            // The key material is rebuilt on every start; any failure here, such as a store that
            // will not load, lands in the catch and leaves the secure started flag false.
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // try-with-resources closes the resource stream once the store is loaded; the same
            // password then unlocks the private key for the key manager.
            try (InputStream inputStream = context.getResources().openRawResource(R.raw.poshardwaremanager)) {
                keyStore.load(inputStream, "KEYSTORE_PASSWORD".toCharArray());
            }
            keyManagerFactory.init(keyStore, "KEYSTORE_PASSWORD".toCharArray());

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Only key managers are supplied; the null trust managers and null random source make
            // SSLContext fall back to its defaults.
            sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

            // A null protocol list keeps NanoHTTPD's default enabled protocols; makeSecure must
            // run before start so the listening socket comes from the TLS factory.
            instance.makeSecure(sslContext.getServerSocketFactory(), null);

            instance.start();
            AppPreferences.setWebServerSecureStarted(true);
            AppLogger.logDebug("HTTPSWebServer startServer finished");
            AppLogger.logInfo("HTTPS WebServer started");
        } catch (Exception e){
            AppPreferences.setWebServerSecureStarted(false);
            AppLogger.logError("Exception while starting HTTPSWebServer:",e);
        }
    }

    public synchronized void stopServer() {
        try {
            AppLogger.logDebug("HTTPSWebServer stopServer started");
            if (instance == null) {
                AppPreferences.setWebServerSecureStarted(false);
                return;
            }
            // As with the plain server, a failure here is only logged and the secure started flag
            // keeps its previous value.
            if (instance.isAlive()) {
                instance.closeAllConnections();
                instance.stop();
            }
            AppPreferences.setWebServerSecureStarted(false);
            AppLogger.logDebug("HTTPSWebServer stopServer finished");
            AppLogger.logInfo("HTTPS WebServer stopped");
        } catch (Exception e){
            AppLogger.logError("Exception while stopping HTTPSWebServer:",e);
        }
    }


    /**
     * Last RFID socket accepted by the secure server class, replaced on each accepted upgrade.
     */
    public static WebSocket socket = null;
}
