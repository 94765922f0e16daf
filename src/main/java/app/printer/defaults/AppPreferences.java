/*
 * Static accessors for app settings in the default SharedPreferences of
 * POSHardwareManager.appContext. Each getter reads one key and falls back to a constant below when
 * that key is absent. Keys are string literals repeated in each method, so every reader and writer
 * must use identical spelling. The three started flags are written here with commit, while the
 * default printer and web server type go through PreferenceWriter.save. Every method reads
 * appContext at call time, with no cached preferences object.
 */
package app.printer.defaults;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

public class AppPreferences {

    /**
     * Size and layout defaults are strings because they are read with getString; a stored value
     * replaces them as is, and no parsing happens in this class.
     */
    private static final String FONT_SIZE_DEFAULT = "4.5";
    private static final String MARGIN_DEFAULT = "2X2X2X2";
    private static final String REPORT_SIZE = "48X100";

    /**
     * Boolean defaults returned by the is... getters when their key has never been written.
     */
    private static final boolean ADD_LOGO_TO_REPORT_DEFAULT = false;
    private static final boolean ENABLE_DEBUG_LOG_DEFAULT = true;
    /**
     * All three started flags default to false, so isServerStarted and both web server checks
     * return false until their setters store true.
     */
    private static final boolean IS_SERVER_STARTED = false;
    private static final boolean IS_WEBSERVER_STARTED = false;
    private static final boolean IS_WEBSERVER_SECURE_STARTED = false;

    /**
     * Printer and report defaults, kept as strings for getString.
     */
    private static final String DEFAULT_PRINTER = "1";
    private static final String PRINTER_FONT_TYPE_DEFAULT = "100";
    private static final String LOGO_SIZE = "30X10";
    private static final String BARCODE_SIZE = "40X5";
    private static final String DOTS_PER_MM = "8";
    private static final boolean ADD_BARCODE_TO_REPORT_DEFAULT = false;
    /**
     * Autostart defaults to true, so isAutoStartServer returns true until a value is stored under
     * its key.
     */
    private static final boolean AUTOSTART_SERVER_DEFAULT = true;
    /**
     * Web server defaults for type, plain and secure ports, and the printer and RFID URL values,
     * all strings; the ports are not converted to numbers here.
     */
    private static final String WEBSERVER_TYPE="http";
    private static final String WEBSERVERTCPPORT = "8090";
    private static final String WEBSERVERSECUREPORT = "8190";
    private static final String PRINTERURL="printer";
    private static final String RFIDURL="rfid";
    /**
     * Hardware config defaults: printer on, RFID off.
     */
    private static final boolean HW_CONFIG_PRINTER = true;
    private static final boolean HW_CONFIG_RFID = false;

    /**
     * commit saves to disk before returning, unlike apply; isServerStarted reads the same
     * "isServerStarted" key.
     */
    public static void setServerStarted(boolean bool){
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean("isServerStarted",bool);
        editor.commit();
    }

    /**
     * Returns false when the flag was never written.
     */
    public static boolean isServerStarted() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext);
        return sharedPref.getBoolean("isServerStarted", IS_SERVER_STARTED);
    }
    /**
     * Same pattern as setServerStarted, under the "isWebServerStarted" key that isWebServerStarted
     * reads.
     */
    public static void setWebServerStarted(boolean bool){
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean("isWebServerStarted",bool);
        editor.commit();
    }
    public static boolean isWebServerStarted() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext);
        return sharedPref.getBoolean("isWebServerStarted", IS_WEBSERVER_STARTED);
    }
    /**
     * Same pattern again, under "isWebServerSecureStarted", which isWebServerSecureStarted reads.
     */
    public static void setWebServerSecureStarted(boolean bool){
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext);
        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putBoolean("isWebServerSecureStarted",bool);
        editor.commit();
    }
    public static boolean isWebServerSecureStarted() {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext);
        return sharedPref.getBoolean("isWebServerSecureStarted", IS_WEBSERVER_SECURE_STARTED);
    }
    /**
     * The key mirrors the method name, "getDefaultFontSize"; with nothing stored this returns
     * "4.5".
     */
    public static String getDefaultFontSize() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getDefaultFontSize",
                FONT_SIZE_DEFAULT);
    }

    /**
     * Returns the stored margin string, or "2X2X2X2" verbatim; no splitting of its parts happens
     * here.
     */
    public static String getDefaultReportMargin() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getDefaultReportMargin",
                MARGIN_DEFAULT);
    }
    public static String getDefaultReportSize() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getDefaultReportSize",
                REPORT_SIZE);
    }
    /**
     * The key differs from the method name: "getDefaultAddLogoToReport". This returns false when
     * unset.
     */
    public static boolean isAddLogoToReport() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getBoolean("getDefaultAddLogoToReport",
                ADD_LOGO_TO_REPORT_DEFAULT);
    }
    /**
     * Debug logging defaults to on, so this returns true until false is stored.
     */
    public static boolean isEnableDebugLog() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getBoolean("getSettingEnableDebugLog",
                ENABLE_DEBUG_LOG_DEFAULT);
    }

    /**
     * Shares the "getDefaultPrinter" key with setDefaultPrinter, so a saved name replaces the
     * default "1".
     */
    public static String getDefaultPrinter() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getDefaultPrinter",
                DEFAULT_PRINTER);
    }
    /**
     * Saves under the same "getDefaultPrinter" key the getter reads, through PreferenceWriter.save
     * with the app context.
     */
    public static void setDefaultPrinter(String printerName) {
        app.shared.prefs.editor.PreferenceWriter.save(
                POSHardwareManager.appContext,
                "getDefaultPrinter",
                printerName);
    }
    /**
     * Returns "100" as a string when no font type has been stored.
     */
    public static String getDefaultFontType() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getDefaultFontType",
                PRINTER_FONT_TYPE_DEFAULT);
    }
    /**
     * The logo size string falls back to "30X10" and is returned unparsed.
     */
    public static String getDefaultReportLogoSize() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getDefaultReportLogoSize",
                LOGO_SIZE);
    }
    /**
     * The barcode size string falls back to "40X5" and is returned unparsed.
     */
    public static String getDefaultReportBarcodeSize() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getDefaultReportBarcodeSize",
                BARCODE_SIZE);
    }
    /**
     * Returns the dots-per-mm value as a string, "8" when unset; callers needing a number must
     * parse it.
     */
    public static String getDefaultReportDotsPerMM() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getDefaultReportDotsPerMM",
                DOTS_PER_MM);
    }
    /**
     * Barcode inclusion defaults to false under the "getDefaultAddBarcodeToReport" key.
     */
    public static boolean isAddBarcodeToReport() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getBoolean("getDefaultAddBarcodeToReport",
                ADD_BARCODE_TO_REPORT_DEFAULT);
    }
    /**
     * The key is "getSettingAutoStartServer", not the method name; this returns true when unset.
     */
    public static boolean isAutoStartServer() {
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getBoolean("getSettingAutoStartServer",
                AUTOSTART_SERVER_DEFAULT);
    }
    /**
     * Returns "http" until setWebServerType stores a value under "getWebServerType".
     */
    public static String getWebServerType(){
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getWebServerType", WEBSERVER_TYPE);
    }
    /**
     * Writes under the "getWebServerType" key that getWebServerType reads.
     */
    public static void setWebServerType(String type){
        app.shared.prefs.editor.PreferenceWriter.save(
                POSHardwareManager.appContext,
                "getWebServerType",
                type);
    }
    /**
     * The port comes back as a string, "8090" when unset, and must be parsed before numeric use.
     */
    public static String getWebServerPort(){
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getWebServerPort", WEBSERVERTCPPORT);
    }
    /**
     * The secure port is likewise a string, "8190" when unset.
     */
    public static String getWebServerSecurePort(){
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getWebServerSecurePort", WEBSERVERSECUREPORT);
    }
    /**
     * Returns the stored printer URL value, or "printer" when the key is absent.
     */
    public static String getWebServerPrinterURL(){
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getWebServerPrinterURL", PRINTERURL);
    }
    /**
     * Returns the stored RFID URL value, or "rfid" when the key is absent.
     */
    public static String getWebServerRFIDURL(){
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getString("getWebServerRFIDURL", RFIDURL);
    }
    /**
     * Printer hardware config defaults to true when "getWebServerHWConfigPrinter" is unset.
     */
    public static boolean isWebServerHWConfigPrinter(){
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getBoolean("getWebServerHWConfigPrinter",
                HW_CONFIG_PRINTER);
    }
    /**
     * RFID hardware config defaults to false when "getWebServerHWConfigRFID" is unset.
     */
    public static boolean isWebServerHWConfigRFID(){
        return PreferenceManager.getDefaultSharedPreferences(
                POSHardwareManager.appContext).getBoolean("getWebServerHWConfigRFID",
                HW_CONFIG_RFID);
    }
}
