/*
 * Builds every HTTP reply for both servers and hands posted jobs to background threads.
 * buildResponse answers with a default JSON status when printer support is off, and with an HTML
 * info page for anything other than a POST to the printer path. For such a POST it passes the
 * postData body field to printData and reports OK. printData prints tickets and opens the cash
 * drawer on their own looper threads, using the shared lastData field to skip a ticket identical
 * to the previous one.
 */
package app.webserver;

import app.util.AppLogger;

import android.content.Context;
import android.os.Looper;

import app.printer.defaults.AppPreferences;
import app.printer.report.ReportPrinter;

import com.ixdeno.poshardwaremanager.R;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

public class WebResponses {

    /**
     * Last ticket text handed to the printer; it starts empty and is compared and set under the
     * WebResponses class lock when reached through buildResponse.
     */
    public static String lastData = "";

    public static Response buildResponse(final Context context, IHTTPSession session, boolean secured){

        Response response = null;
        // Reply used when printer support is disabled: a JSON body with status 0.
        String data = "{\"status\":\"0\"}", mimeType = "application/json";
        try {
            // Without printer support the default JSON status is answered
            if (AppPreferences.isWebServerHWConfigPrinter()) {

                // Anything other than a POST to exactly a slash plus the printer path gets the
                // info page, e.g. a GET, or a POST to "/print/" when the path is "print".
                if (!session.getUri().trim().equals("/"+AppPreferences.getWebServerPrinterURL()) || !session.getMethod().toString().trim().equals("POST")) {
                    mimeType = "text/html";
                    data = "<html><body>";
                    data += AppLogger.getString(secured ? R.string.webserver_webinfo_secure : R.string.webserver_webinfo);
                    if (AppPreferences.isWebServerHWConfigPrinter()) {
                        data += AppLogger.getString(secured ? R.string.webserver_webinfo_secure_printer : R.string.webserver_webinfo_printer);
                    }
                    if (AppPreferences.isWebServerHWConfigRFID()) {
                        data += AppLogger.getString(R.string.webserver_webinfo_rfidenabled);
                    }
                    data += "</body></html>";
                    // The resource texts hold placeholders that are filled with the answering
                    // server's port and the configured printer and RFID paths.
                    data = data.replace("XXPortXX", (secured ? AppPreferences.getWebServerSecurePort() : AppPreferences.getWebServerPort()));
                    data = data.replace("XXPrinterURLXX", AppPreferences.getWebServerPrinterURL());
                    data = data.replace("XXRFIDURLXX", AppPreferences.getWebServerRFIDURL());

                } else {

                    try {
                        HashMap<String, String> files = new HashMap<>();
                        // NanoHTTPD places a non-form POST body in the map under postData; when
                        // that key is absent, postedData is null and nothing is printed.
                        session.parseBody(files);
                        String postedData = files.get("postData");
                        // One request at a time compares with and sets lastData
                        synchronized (WebResponses.class) {
                            // Printing is allowed only for a non-blank body that differs from
                            // lastData, so posting the same ticket twice in a row prints it once
                            // and the second call only logs.
                            printData(context, (postedData != null && !postedData.trim().equals("") && !lastData.equals(postedData)), postedData);
                        }
                        // OK is returned as soon as the job is handed off, before printing has run
                        // or succeeded.
                        data = "{\"result\":\"OK\", \"status\":\"1\"}";
                    }
                    catch(Exception e){
                        AppLogger.logError("Exception in ResponseData parseBody:",e);
                        // A parse failure leaves an empty body, still sent as JSON with status
                        // 200.
                        data = "";
                    }

                }
            }

        } catch(Exception e){
            AppLogger.logError("Exception in ResponseData parseData:",e);
            // If anything outside the inner catch fails, a status 0 JSON reply with the same CORS
            // headers is sent instead.
            response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mimeType, new ByteArrayInputStream("{\"status\":\"0\"}".getBytes()), "{\"status\":\"0\"}".getBytes().length);
            final String origin = session.getHeaders().get("origin");
            // The request's own Origin header is echoed back as the allowed origin; without that
            // header the value passed is null.
            response.addHeader("Access-Control-Allow-Origin", origin );
            response.addHeader("Access-Control-Allow-Methods", "POST, OPTIONS" );
            response.addHeader("Access-Control-Allow-Headers", "Content-Type, origin, accept, X-Requested-With");
            response.addHeader("Access-Control-Max-Age", "100");
            return response;
        }

        response = NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mimeType, new ByteArrayInputStream(data.getBytes()), data.getBytes().length);

        final String origin = session.getHeaders().get("origin");
        response.addHeader("Access-Control-Allow-Origin", origin );
        response.addHeader("Access-Control-Allow-Methods", "POST, OPTIONS" );
        response.addHeader("Access-Control-Allow-Headers", "Content-Type, origin, accept, X-Requested-With");
        response.addHeader("Access-Control-Max-Age", "100");
        return response;
    }

    public static void printData(final Context context, final boolean canPrintData, final String data){
        try {
            if (canPrintData) {

                // Only bodies containing a <ticket> tag are printed, and lastData is updated only
                // here, so repeated bodies without a ticket are never treated as duplicates.
                if (data.contains("<ticket>")) {

                    // Set before the thread starts, so the same ticket posted again is seen at once
                    lastData = data;
                    Thread bgDataPrintingThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Looper.prepare gives this worker thread a message queue;
                                // printReport runs first, then quitLooperAfterToasts is called
                                // before Looper.loop, which blocks this thread until the looper is
                                // quit.
                                Looper.prepare();
                                ReportPrinter.printReport(context, data, null, AppPreferences.getDefaultPrinter());
                                AppLogger.quitLooperAfterToasts();
                                Looper.loop();
                            } catch (Exception e) {
                                AppLogger.logError("Printer BG Service data Printing Thread:", e);
                            }
                        }
                    });

                    bgDataPrintingThread.start();
                }
            }
            if (!canPrintData && data != null && !data.trim().equals("") && lastData.equals(data)){
                AppLogger.logDebug("Webserver parseDataHandler, Last Data and Current Data are same");
            }
            // The drawer check is separate from the ticket check, so one allowed body containing
            // both tags prints and opens the drawer on two threads, while a body equal to lastData
            // does neither.
            if (canPrintData && data != null && data.contains("<opendrawer")){
                Thread bgCashDrawerThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Looper.prepare();
                            AppLogger.openCashDrawer(data);
                            // Nothing else runs on this looper: it ends once what is queued has run
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        } catch (Exception e) {
                            AppLogger.logError("Printer BG Service data Cash Drawer Thread:", e);
                        }
                    }
                });
                bgCashDrawerThread.start();
            }
        } catch(Exception e){
            AppLogger.logError("Exception in parseDataHandler", e);
        }
    }
}
