/*
 * Exercises the RFID test screen against the app's own websocket server under Robolectric. Each
 * test can switch the RFID preference on, then starts the web server from its screen and opens the
 * RFID test screen. It picks a product in the spinner and taps send. A JDK websocket client on the
 * local /rfid path checks two things: the server's reply to a scanned tag, and the product JSON
 * the screen pushes to connected clients.
 */
package com.ixdeno.poshardwaremanager.ui.howto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import app.printer.defaults.AppPreferences;
import app.util.AppLogger;
import app.webserver.RfidWebSocket;

import com.ixdeno.poshardwaremanager.AppHost;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.StartTest;
import com.ixdeno.poshardwaremanager.ui.webserver.WebServerActivity;
import com.ixdeno.poshardwaremanager.ui.webserver.WebServerTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RfidTest {

    /** A POS page's websocket client, keeping the texts it receives. */
    static class Client implements WebSocket.Listener {
        /**
         * Copy-on-write because onText runs on the HTTP client's thread while the test thread
         * polls this list through AppHost.await.
         */
        final List<String> received = new CopyOnWriteArrayList<>();
        WebSocket socket;

        Client(String uri) throws Exception {
            // Waits up to 10 seconds for the handshake; a refused upgrade surfaces from get as an
            // ExecutionException, which the path test expects.
            socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(URI.create(uri), this).get(10, TimeUnit.SECONDS);
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            // The last flag is not checked, so each delivered fragment becomes its own entry.
            received.add(data.toString());
            // The JDK listener gets no further messages until more are requested, so one more is
            // asked for after each text.
            webSocket.request(1);
            return null;
        }
    }

    @After
    public void stopServers() {
        AppHost.stopServers();
    }

    /**
     * Written anew by every startServerAndOpenTest call.
     */
    private static Activity main;

    private static HowToTest startServerAndOpenTest(boolean rfid) throws Exception {
        // Committed before launch so the app starts with RFID on; with false nothing is written,
        // and the third test shows the preference then reads as off.
        if (rfid) {
            android.preference.PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit()
                    .putBoolean("getWebServerHWConfigRFID", true).commit();
        }
        main = AppHost.launch(true);
        StartTest.defaultPrinter();
        // The cast requires the entry at index 1 to be the web server screen, whose server must be
        // running before the test screen at index 8 is opened.
        WebServerActivity screen = (WebServerActivity) AppHost.openEntry(main, 1);
        WebServerTest.tapStart(screen);
        return (HowToTest) AppHost.openEntry(main, 8);
    }

    /**
     * The index picks a spinner product; per the first test, 0 sends GTIN 00000100294057 and 1
     * sends 00000001688191.
     */
    private static void send(HowToTest test, int product) {
        ((Spinner) test.findViewById(R.id.spinner_testrfid_upc)).setSelection(product);
        test.findViewById(R.id.button_testrfid_send).performClick();
    }

    @Test
    public void socketAnswersScansAndReceivesProductsFromTheTestScreen() throws Exception {
        HowToTest test = startServerAndOpenTest(true);
        Client client = new Client("ws://127.0.0.1:8090/rfid");
        // The server must answer "tag:X" with "uuid:X"; waiting for that reply means the
        // connection is live before any product is sent.
        client.socket.sendText("tag:E2801160", true);
        AppHost.await(() -> client.received.contains("uuid:E2801160"));

        send(test, 0);
        // Size 2 means one product arrived after the scan reply: the GTIN is at top level, the
        // product name under dataToSave.
        AppHost.await(() -> client.received.size() == 2);
        JSONObject first = new JSONObject(client.received.get(1));
        assertEquals("00000100294057", first.getString("gtin"));
        assertEquals("Alpine ski boot", first.getJSONObject("dataToSave").getString("productName"));
        AppHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("is added to POS"));

        send(test, 1);
        AppHost.await(() -> client.received.size() == 3);
        assertEquals("00000001688191", new JSONObject(client.received.get(2)).getString("gtin"));

        // After a normal close the server must remove the socket from RfidWebSocket.openSockets.
        client.socket.sendClose(WebSocket.NORMAL_CLOSURE, "done");
        AppHost.await(RfidWebSocket.openSockets::isEmpty);
    }

    @Test
    public void noClientGivesNotAddedAndOtherPathsGetNoSocket() throws Exception {
        HowToTest test = startServerAndOpenTest(true);
        // Server running but no client connected: the screen reports "not added" and sendData
        // returns false.
        send(test, 0);
        AppHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("is not added to POS"));
        assertFalse(RfidWebSocket.sendData("{}"));
        try {
            // Only /rfid accepts an upgrade, so reaching the next line fails the test.
            new Client("ws://127.0.0.1:8090/other");
            throw new AssertionError("websocket opened on another path");
        } catch (java.util.concurrent.ExecutionException expected) {
        }
    }

    @Test
    public void rfidOffAndServerStoppedShowTheirMessages() throws Exception {
        HowToTest test = startServerAndOpenTest(false);
        // No await here: the enable message appears as soon as the button is clicked.
        send(test, 0);
        assertEquals(AppLogger.getString(R.string.howto_test_rfid_enable), ShadowToast.getTextOfLatestToast());
        AppHost.stopServers();
        send(test, 0);
        assertEquals(AppLogger.getString(R.string.howto_test_rfid_server_notstarted), ShadowToast.getTextOfLatestToast());
        // Sending with RFID off does not switch the preference on.
        assertFalse(AppPreferences.isWebServerHWConfigRFID());

        test.findViewById(R.id.textview_howto_test_rfid_samplevideo).performClick();
        Intent video = shadowOf(test).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertTrue(video.getData().toString().startsWith("https://"));
    }
}
