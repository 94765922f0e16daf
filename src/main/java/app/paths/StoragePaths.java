/*
 * Builds the app's fixed file locations once, when the class is first loaded. They are directories
 * for reports, sample reports, logs, certificates and logos under the external files directory,
 * plus image paths inside them. Two shared date formats for file names and timestamps are built in
 * the same step.
 */
package app.paths;

import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

import java.text.SimpleDateFormat;

public class StoragePaths {

    /**
     * Evaluated at class load, so the application context must already be set before any field
     * here is first read; getExternalFilesDir(null) gives the app's root external directory, not a
     * typed subfolder.
     */
    public static final String externalDir = POSHardwareManager.appContext.getExternalFilesDir(null).toString();
    public static final String reportDir = externalDir + "/report";
    public static final String sampleReportDir = externalDir + "/samplereport";
    public static final String logDir = externalDir + "/log";
    public static final String certificateDir = externalDir + "/certificate";
    public static final String logoDir = externalDir + "/logo";
    public static final String fbImagePath = logoDir + "/fb.png";
    public static final String obImagePath = logoDir + "/ob.png";
    /**
     * Unlike the other paths, the logo file sits under internal storage from getFilesDir, not
     * under externalDir.
     */
    public static final String logoFile = POSHardwareManager.appContext.getFilesDir() + "/logo/logo.png";

    public static final String sampleReportImage = sampleReportDir + "/samplereport.png";
    public static final String reportImage = reportDir + "/report.png";
    public static final SimpleDateFormat fileDateFormat;
    public static final SimpleDateFormat timeFormat;

    static {
        // Year, month and day separated by underscores, so names carry no slashes; the time format
        // below adds milliseconds after a third colon.
        fileDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        timeFormat = new SimpleDateFormat("HH:mm:ss:SSS");
    }

}
