/*
 * Static helpers used across the app, most of which read POSHardwareManager.appContext, so that
 * context must be set before they run. Every log level goes to Logcat under one tag and, through
 * the synchronized write, to one file per day; debug lines are written only while AppPreferences
 * enables them. The web server helpers start and stop WebServerService and read its static server
 * fields to report state and addresses. openCashDrawer looks up the default printer through
 * PrinterDao and sends OPEN_DRAWER over the connection chosen by that printer's manufacturer and
 * type keys.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.hardware.BluetoothSocketManager;
import app.hardware.UsbConnectionManager;
import app.paths.StoragePaths;
import app.printer.data.PrinterConfig;
import app.printer.data.PrinterDao;
import app.printer.defaults.AppPreferences;
import app.printer.ticket.CasioPrinter;
import app.webserver.HttpServer;
import app.webserver.HttpsServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;
import com.ixdeno.poshardwaremanager.service.WebServerService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import printer.escpos.PrinterBase;
import printer.escpos.SocketPrinter;

/**
 * The app's shared helper: resources, the daily log file, the web server's life cycle, files,
 * database handles, text padding, barcodes and the cash drawer.
 */
public class AppLogger {

    /**
     * Logcat tag shared by every log method here.
     */
    private static final String TAG = "POSHardwareManager";

    /** ESC p 0: pulse the cash drawer kick-out connector. */
    public static final byte[] OPEN_DRAWER = {27, 112, 0, 25, (byte) 250};

    // ---------------------------------------------------------------- strings

    public static String getString(int id) {
        // Reads from the application context, so static code such as the option catalogs can fetch
        // labels without an activity.
        return POSHardwareManager.appContext.getString(id);
    }

    // ---------------------------------------------------------------- logs

    /** Appends a line to today's log file in StoragePaths.logDir. */
    public static synchronized void logInfo(String message) {
        // Unlike logDebug, this ignores the debug setting and always writes.
        Log.i(TAG, message);
        write("INFO", message);
    }

    /**
     * Synchronized on the class, so lines from different threads are not mixed inside the file.
     */
    private static synchronized void write(String level, String message) {
        try {
            File dir = new File(StoragePaths.logDir);
            // If the directory is missing and cannot be created, the line is dropped without any
            // error log.
            if (!dir.exists() && !dir.mkdirs()) {
                return;
            }
            Date now = new Date();
            // The name comes from fileDateFormat, so all lines of one formatted date share a file,
            // and a new file starts when that date changes.
            File file = new File(dir, StoragePaths.fileDateFormat.format(now) + ".log");
            // Opened in append mode and closed after each line, so earlier lines stay and no file
            // is held open between calls.
            try (FileWriter writer = new FileWriter(file, true)) {
                // Each line is time, level and message; a multi-line message such as a stack trace
                // keeps its own line breaks.
                writer.write(StoragePaths.timeFormat.format(now) + " " + level + " " + message + "\n");
            }
        } catch (Exception e) {
            // Failures to write the file are reported only to Logcat and never reach the caller.
            Log.e(TAG, "Log file not written", e);
        }
    }

    public static void logDebug(String message) {
        // The preference is checked on every call, so a change takes effect at once; while it is
        // off, debug lines reach neither Logcat nor the file.
        if (AppPreferences.isEnableDebugLog()) {
            Log.d(TAG, message);
            write("DEBUG", message);
        }
    }

    public static void logSuccess(String message) {
        Log.i(TAG, message);
        write("SUCCESS", message);
    }

    public static void logWarning(String message) {
        Log.w(TAG, message);
        write("WARNING", message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
        write("ERROR", message);
    }

    public static void logError(Throwable e) {
        // The printed trace, including its cause chain, becomes a single ERROR entry.
        logError(stackTrace(e));
    }

    public static void logError(String message, Throwable e) {
        logError(message + " " + stackTrace(e));
    }

    private static String stackTrace(Throwable e) {
        StringWriter out = new StringWriter();
        // printStackTrace writes into the StringWriter instead of standard error.
        e.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    // ---------------------------------------------------------------- web server

    /** Starts WebServerService, which starts the servers of the configured type. */
    public static void startWebServer() {
        Context context = POSHardwareManager.appContext;
        Intent intent = new Intent(context, WebServerService.class);
        // From Android 8, starting a service from the background needs startForegroundService,
        // which obliges the service to call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** Stops WebServerService, which stops its servers. */
    public static void stopWebServer() {
        Context context = POSHardwareManager.appContext;
        context.stopService(new Intent(context, WebServerService.class));
    }

    /** Whether an HTTP or HTTPS server of the service is listening. */
    public static boolean isWebServerRunning() {
        HttpServer http = WebServerService.webServer;
        HttpsServer https = WebServerService.secureServer;
        // A null field, or one whose isAlive is false, counts as not listening; either server
        // being alive is enough.
        return (http != null && http.isAlive()) || (https != null && https.isAlive());
    }

    /** The server's addresses while it runs, else the stopped message. */
    public static String getServerInfo() {
        if (!isWebServerRunning()) {
            return getString(R.string.webserver_stopped);
        }
        // The address is looked up once and shared by the HTTP and HTTPS lines.
        String address = localAddress();
        StringBuilder info = new StringBuilder(getString(R.string.webserver_running_static));
        if (WebServerService.webServer != null && WebServerService.webServer.isAlive()) {
            info.append("\nhttp://").append(address).append(':').append(AppPreferences.getWebServerPort())
                    .append('/').append(AppPreferences.getWebServerPrinterURL());
        }
        if (WebServerService.secureServer != null && WebServerService.secureServer.isAlive()) {
            info.append("\nhttps://").append(address).append(':').append(AppPreferences.getWebServerSecurePort())
                    .append('/').append(AppPreferences.getWebServerPrinterURL());
        }
        return info.toString();
    }

    private static String localAddress() {
        try {
            // Returns the first non-loopback IPv4 address in enumeration order; on a device with
            // several interfaces, that order decides which one is used.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            logError("Exception while reading the device address:", e);
        }
        // Fallback when no such address exists or the enumeration threw.
        return "localhost";
    }

    /** Brings the stored started flag in line with the live server state. */
    public static void initialize() {
        // The stored flag can outlive the servers, since the server fields start as null in a new
        // process, so this overwrites the flag with the live state.
        AppPreferences.setServerStarted(isWebServerRunning());
    }

    /**
     * Ends the calling thread's looper once the toasts shown on it have had their time: before
     * Android 11 a toast is shown and hidden through that looper, and a long one lasts 3.5 s.
     */
    public static void quitLooperAfterToasts() {
        // The quit is posted to the caller's own looper, so that thread's loop returns 5 s later,
        // and quit drops any messages still pending then.
        final Looper looper = Looper.myLooper();
        new Handler(looper).postDelayed(new Runnable() {
            @Override
            public void run() {
                looper.quit();
            }
        }, 5000);
    }

    // ---------------------------------------------------------------- files

    public static boolean isStorageAvailable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount also gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Depth first, because File.delete cannot remove a non-empty directory; child results are
     * ignored, so a child left behind shows up only as false from the final delete.
     */
    public static boolean deleteDirectory(File directory) {
        File[] children = directory.listFiles();
        // listFiles gives null for a plain file or on an I/O error, and the plain file is then
        // deleted directly.
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else {
                    child.delete();
                }
            }
        }
        return directory.delete();
    }

    public static String readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // All bytes are gathered before decoding, so a UTF-8 character split across two 4096-byte
        // reads still decodes correctly.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // The caller's stream is closed here and must not be reused.
        in.close();
        return out.toString("UTF-8");
    }

    /** Saves the bitmap as PNG at the path and gives the file. */
    public static File saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        // Creates any missing parent directories; its result is ignored.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect; try-with-resources closes the
            // file stream after compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the file in a viewer app. */
    public static void openFile(Context context, File file) {
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, getMimeType(uri));
        // Required when the context is not an Activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** MIME type from the file extension. */
    public static String getMimeType(Uri uri) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Lowercased so that an extension like PNG maps the same as png; an unknown extension
        // gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    // ---------------------------------------------------------------- database

    public static void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            // Accepts null, so callers can close in a finally block even when opening failed.
            db.close();
        }
    }

    /** Whether the value is null or blank. */
    public static boolean isBlank(Object value) {
        // Uses toString, so any object whose text is only whitespace counts as blank.
        return value == null || value.toString().trim().isEmpty();
    }

    // ---------------------------------------------------------------- text

    public static boolean isEmpty(String value) {
        // Unlike isBlank, text of spaces only is not empty here.
        return value == null || value.isEmpty();
    }

    /** Cuts the text to at most length characters, ending with "..." when ellipsis is set. */
    public static String truncate(String text, int length, boolean ellipsis) {
        if (text == null || text.length() <= length) {
            return text;
        }
        // Example: "Receipt total" with length 8 and ellipsis gives "Recei..."; with length 3 or
        // less the ellipsis would not fit, so the text is cut plainly.
        return ellipsis && length > 3 ? text.substring(0, length - 3) + "..." : text.substring(0, length);
    }

    /**
     * align 0 pads on the right, 1 centres and 2 pads on the left; the text is trimmed first and
     * null becomes empty.
     */
    private static String pad(String text, int length, boolean cut, int align) {
        String value = text == null ? "" : text.trim();
        if (value.length() >= length) {
            // Text at least as wide as length is cut to length when cut is set, and otherwise
            // comes back wider than length.
            return cut ? value.substring(0, length) : value;
        }
        int space = length - value.length();
        // Centring puts the odd space after: "ab" in width 7 gives space 5, before 2 and after 3.
        int before = align == 0 ? 0 : align == 1 ? space / 2 : space;
        return spaces(before) + value + spaces(space - before);
    }

    private static String spaces(int count) {
        // Builds count NUL characters and replaces each with a space; a count of 0 gives an empty
        // string.
        return new String(new char[count]).replace('\0', ' ');
    }

    public static String alignLeft(String text, int length, boolean cut) {
        return pad(text, length, cut, 0);
    }

    public static String alignCenter(String text, int length, boolean cut) {
        return pad(text, length, cut, 1);
    }

    public static String alignRight(String text, int length, boolean cut) {
        return pad(text, length, cut, 2);
    }

    public static int toInt(String value, int defaultValue) {
        try {
            // Surrounding spaces are allowed; null (through the exception from trim), a decimal or
            // an out-of-range number gives the default.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** "true", "1" and "yes" are true; null gives the default. */
    public static boolean toBoolean(String value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String v = value.trim().toLowerCase();
        // Case-insensitive; any other non-null text, such as "no" or "2", is false rather than the
        // default.
        return v.equals("true") || v.equals("1") || v.equals("yes");
    }

    /** The escape sequence that sets the printer's character size code (1 is normal size). */
    public static String controlCode(int code) {
        // Example: code 2 gives ESC followed by "|2C".
        return "\u001b|" + code + "C";
    }

    // ---------------------------------------------------------------- printing

    /** A CODE128 barcode of the value, drawn black on white at the given size. */
    public static Bitmap createBarcode(String value, int width, int height) {
        // The writer can make the matrix wider than requested when the content needs more modules,
        // so the bitmap takes the matrix's size.
        BitMatrix matrix = new Code128Writer().encode(value, BarcodeFormat.CODE_128, width, height);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /** The bitmap on a white background, so that transparent pixels print blank. */
    public static Bitmap decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The source bitmap is left unchanged; a new one of the same size is filled white and the
        // source is drawn on it at 0,0.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }

    /** Sends the drawer-open command to the default printer over its own connection. */
    public static void openCashDrawer(String data) {
        try {
            // Selects the rows whose id equals the stored default printer id, filling every column
            // listed in PrinterConfig.columns.
            List<PrinterConfig> printers = PrinterDao.instance.getPrinterByDBColumn(null, new String[] {"id"},
                    new String[] {AppPreferences.getDefaultPrinter()}, null, PrinterConfig.columns);
            // Exactly one row is required; no row, several rows or a null result only log a
            // warning.
            if (printers == null || printers.size() != 1) {
                logWarning("Cash drawer: no default printer");
                return;
            }
            PrinterConfig config = printers.get(0);
            boolean sent = false;
            // Branches on the manufacturer and type keys documented on PrinterConfig; a pair not
            // matched below sends nothing and is logged as not sent.
            if ("100".equals(config.manufacturer) && "100".equals(config.type)) {
                sent = BluetoothSocketManager.getInstance().writeData(config.macAddress, OPEN_DRAWER, true);
            } else if ("100".equals(config.manufacturer) && "300".equals(config.type)) {
                // usbDevice holds "deviceId-productId", split into the two ids for the lookup; if
                // no device is found, nothing is sent.
                String[] ids = config.usbDevice.split("-");
                UsbDevice device = UsbConnectionManager.getInstance().findDevice(ids[0], ids[1]);
                sent = device != null && UsbConnectionManager.getInstance().bulkWrite(device, OPEN_DRAWER);
            } else if ("200".equals(config.manufacturer) && "200".equals(config.type)) {
                // Resolving the host and parsing portNo can throw; the catch below logs that
                // instead of sending.
                SocketPrinter printer = new SocketPrinter(InetAddress.getByName(config.ipAddress), Integer.parseInt(config.portNo));
                // Each step must return 0; write runs only after open returned 0, and close runs
                // either way.
                sent = printer.open() == 0 && printer.write(OPEN_DRAWER) == 0;
                printer.close();
            } else if ("200".equals(config.manufacturer) && "300".equals(config.type)) {
                // Casio with type 300 goes through CasioPrinter's device on the configured serial
                // port.
                CasioPrinter casio = new CasioPrinter();
                casio.connectionType = 1001;
                casio.comPort = config.comPort;
                PrinterBase printer = casio.getDevice();
                // getDevice may give null, and then nothing is opened or closed.
                sent = printer != null && printer.open() == 0 && printer.write(OPEN_DRAWER) == 0;
                if (printer != null) printer.close();
            }
            logInfo("Cash drawer open command " + (sent ? "sent to " : "not sent to ") + config.name);
        } catch (Exception e) {
            // Any failure in the lookup or the sending is logged, so callers never get an
            // exception from here.
            logError("Exception while opening the cash drawer:", e);
        }
    }
}
