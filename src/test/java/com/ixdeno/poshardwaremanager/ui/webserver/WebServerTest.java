package com.ixdeno.poshardwaremanager.ui.webserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.paths.StoragePaths;
import app.printer.defaults.AppPreferences;
import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.AppHost;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.StartTest;
import com.ixdeno.poshardwaremanager.service.WebServerService;
import com.ixdeno.poshardwaremanager.ui.main.POSHardwareManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebServerTest {

    @After
    public void stopServers() {
        AppHost.stopServers();
    }

    public static String http(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry("app", CertificateFactory.getInstance("X.509").generateCertificate(
                    AppHost.app().getResources().openRawResource(R.raw.poshardwaremanager_ca_certificate)));
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(trusted);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, trust.getTrustManagers(), null);
            ((HttpsURLConnection) connection).setSSLSocketFactory(ssl.getSocketFactory());
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            in.transferTo(result);
            return result.toString("UTF-8");
        }
    }

    public static String sampleTicket() throws Exception {
        return AppLogger.readStream(AppHost.app().getAssets().open("sampleticket.xml"));
    }

    /** Opens the web server screen from the app's start. */
    public static WebServerActivity openScreen() throws Exception {
        Activity main = AppHost.launch(true);
        StartTest.defaultPrinter();
        return (WebServerActivity) AppHost.openEntry(main, 1);
    }

    /** Taps start or stop and plays the system's part for the service. */
    public static ServiceController<WebServerService> tapStart(WebServerActivity screen) {
        screen.findViewById(R.id.button_webserver_startstop).performClick();
        ServiceController<WebServerService> service = AppHost.startRequestedService();
        AppHost.await(() -> !screen.busy);
        return service;
    }

    /** Opens the web server screen from an app screen, starts the server and POSTs the ticket. */
    public static void startAndPost(Activity from, String ticket) throws Exception {
        tapStart((WebServerActivity) AppHost.start(new Intent(from, WebServerActivity.class), true));
        http("http://127.0.0.1:8090/printer", ticket);
    }

    public static void tapStop(WebServerActivity screen, ServiceController<WebServerService> service) {
        screen.findViewById(R.id.button_webserver_startstop).performClick();
        AppHost.await(() -> shadowOf(AppHost.app()).getNextStoppedService() != null);
        service.destroy();
        AppHost.await(() -> !screen.busy);
    }

    /** Taps the view, types the text into the dialog it opens and presses OK. */
    private static void edit(Activity screen, int id, String text) {
        screen.findViewById(id).performClick();
        AppHost.answerDialog(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void editsAreStoredWithTheirChecks() throws Exception {
        WebServerActivity screen = openScreen();
        edit(screen, R.id.textView_webserver_printerurl, "pos");
        assertEquals("pos", AppPreferences.getWebServerPrinterURL());
        edit(screen, R.id.textView_webserver_rfidurl, "  ");
        assertEquals("rfid", AppPreferences.getWebServerRFIDURL());

        edit(screen, R.id.textView_webserver_port, "1022");
        assertEquals(AppLogger.getString(R.string.webserver_validport), ShadowToast.getTextOfLatestToast());
        edit(screen, R.id.textView_webserver_port, "8190");
        assertEquals("8090", AppPreferences.getWebServerPort());
        edit(screen, R.id.textView_webserver_port, "9000");
        assertEquals("9000", AppPreferences.getWebServerPort());
        edit(screen, R.id.textView_webserver_secure_port, "9000");
        assertEquals("8190", AppPreferences.getWebServerSecurePort());
        edit(screen, R.id.textView_webserver_secure_port, "9443");
        assertEquals("9443", text(screen, R.id.textView_webserver_secure_port));

        screen.findViewById(R.id.textView_webserver_type).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppHost.views(dialog.getWindow().getDecorView(), RadioButton.class).get(2).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("both", AppPreferences.getWebServerType());

        screen.findViewById(R.id.switch_serverconfig_rfid).performClick();
        assertTrue(AppPreferences.isWebServerHWConfigRFID());
    }

    @Test
    public void startPrintTicketAndStopFromTheScreen() throws Exception {
        WebServerActivity screen = openScreen();
        ServiceController<WebServerService> service = tapStart(screen);
        AppHost.awaitThreadsEnd(app.hardware.WebServerThread.class);
        assertTrue(AppPreferences.isServerStarted());
        assertEquals(AppLogger.getServerInfo(), text(screen, R.id.webserver_info));
        assertEquals(AppLogger.getString(R.string.webserver_stop_server), text(screen, R.id.button_webserver_startstop));

        screen.findViewById(R.id.textView_webserver_port).performClick();
        assertEquals(AppLogger.getString(R.string.webserver_stopservertoupdate), ShadowToast.getTextOfLatestToast());
        assertEquals("8090", AppPreferences.getWebServerPort());

        assertTrue(http("http://127.0.0.1:8090/", null).contains("port 8090"));
        File report = new File(StoragePaths.reportImage);
        report.delete();
        assertEquals("{\"result\":\"OK\", \"status\":\"1\"}", http("http://127.0.0.1:8090/printer", sampleTicket()));
        AppHost.await(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
        byte[] png = java.nio.file.Files.readAllBytes(report.toPath());
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        int dark = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (Color.red(image.getPixel(x, y)) < 100) dark++;
            }
        }
        assertTrue("the ticket's text is drawn", dark > 500);
        Intent view = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(report.getAbsolutePath(), view.getData().getPath());
        AppHost.awaitThreadsEnd(app.webserver.WebResponses.class);

        tapStop(screen, service);
        AppHost.awaitThreadsEnd(WebServerService.class);
        assertEquals(AppLogger.getString(R.string.webserver_start_server), text(screen, R.id.button_webserver_startstop));
        try {
            http("http://127.0.0.1:8090/", null);
            fail("server still answers");
        } catch (ConnectException expected) {
        }
    }

    @Test
    public void sameTicketTwiceIsPrintedOnce() throws Exception {
        WebServerActivity screen = openScreen();
        tapStart(screen);
        File report = new File(StoragePaths.reportImage);
        report.delete();
        http("http://127.0.0.1:8090/printer", sampleTicket());
        AppHost.await(() -> shadowOf(AppHost.app()).getNextStartedActivity() != null);
        report.delete();
        http("http://127.0.0.1:8090/printer", sampleTicket());
        Thread.sleep(1000);
        assertTrue(!report.exists());
    }

    @Test
    public void bothServersAnswerWithTheBundledCertificate() throws Exception {
        AppPreferences.setWebServerType("both");
        WebServerActivity screen = openScreen();
        ServiceController<WebServerService> service = tapStart(screen);
        assertTrue(http("https://127.0.0.1:8190/", null).contains("HTTPS server on port 8190"));
        assertTrue(http("http://127.0.0.1:8090/", null).contains("HTTP server on port 8090"));
        tapStop(screen, service);
    }

    @Test
    public void toolbarIconSpinsWhileRunningAndShowsServerInfo() throws Exception {
        POSHardwareManager main = (POSHardwareManager) AppHost.launch(true);
        WebServerActivity screen = (WebServerActivity) AppHost.openEntry(main, 1);
        tapStart(screen);
        main.onActivityResult(2001, 0, null);
        ImageView icon = main.refreshIcon;
        assertNotNull(icon.getAnimation());
        icon.performClick();
        assertEquals(AppLogger.getServerInfo(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bootStartsTheServer() throws Exception {
        AppHost.newProcess();
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.idle();
        AppHost.startRequestedService();
        AppHost.await(AppLogger::isWebServerRunning);
        assertTrue(http("http://127.0.0.1:8090/", null).contains("8090"));
    }

    @Test
    public void serverThatCannotStartStopsTheService() throws Exception {
        try (ServerSocket taken = new ServerSocket(8090)) {
            AppHost.newProcess();
            AppLogger.startWebServer();
            AppHost.startRequestedService();
            AppHost.await(() -> shadowOf(AppHost.app()).getNextStoppedService() != null);
        }
    }
}
