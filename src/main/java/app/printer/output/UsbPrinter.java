package app.printer.output;

import app.util.AppLogger;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.printer.data.PrinterConfig;
import app.hardware.UsbConnectionManager;
import app.printer.report.ReportPrinter;

import com.ixdeno.poshardwaremanager.R;

import java.util.Date;

/**
 * <p>
 * This Class provides the functionality to print the report to USB thermal printer
 */
public class UsbPrinter {

    /**
     * device is assigned in print() even when the lookup fails. context, reportId and handler are
     * set only after both checks pass. UsbPrintTask reads all four fields when it runs.
     */
    public UsbDevice device            = null;
    public Context context             = null;
    public String reportId             = null;
    public Handler handler             = null;

    public UsbPrinter() {
    }

    /**
     * <p>
     * Attempts to write the report to the USB printer connected through the given {@link PrinterConfig} config
     *
     * @param context The application context
     * @param config The printer configuration
     * @param reportId The print report id
     * @param handler Printing status handler
     * @return always {@code false}; the printing result is reported asynchronously through the handler
     */
    public boolean print(Context context, PrinterConfig config, String reportId, Handler handler) {

        // usbId must contain a "-". Without one, split gives a single element, index 1 throws, and
        // the catch below ends the print as failed, with no toast.
        try {
            UsbConnectionManager connectionManager  = UsbConnectionManager.getInstance();

            // Check for the device with id; don't proceed if not attached
            device = connectionManager.findDevice(config.usbDevice.split("-")[0], config.usbDevice.split("-")[1]);
            if( device == null ) {
                AppLogger.logInfo("USB Device is not attached, but Printer is configured with usb");
                Toast.makeText(context, AppLogger.getString(R.string.printer_usb_notattached), Toast.LENGTH_SHORT).show();
                ReportPrinter.printFailed(handler);
                return false;
            }

            // Check for permission if device is available; don't proceed if do not have permission
            if(device != null && !connectionManager.getUsbManager().hasPermission(device)) {
                AppLogger.logInfo(String.format(AppLogger.getString(R.string.printer_usb_nopermission), (config.deviceName)));
                Toast.makeText(context, String.format(AppLogger.getString(R.string.printer_usb_nopermission), (config.deviceName)), Toast.LENGTH_SHORT).show();
                ReportPrinter.printFailed(handler);
                return false;
            }

            // config is not stored, because the task needs only device, context, reportId and
            // handler.
            this.context        = context;
            this.reportId       = reportId;
            this.handler        = handler;
            new UsbPrintTask().execute();

        } catch (Exception e) {
            AppLogger.logError("Exception in USBPrinter:", e);
            ReportPrinter.printFailed(handler);
        }

        // Always false. The result arrives later on the handler as message.what 1 (written) or 0
        // (write failed).
        return false;
    }

    /**
     * <p>
     * {@link AsyncTask} for writing the print data to USB Printer
     */
    public class UsbPrintTask extends AsyncTask<String, String, String> {
        
        public Date startTime          = null;
        public Date endTime            = null;
        public long elapsedMills       = 0;
        public long elapsedSeconds     = 0;

        @Override
        public void onPreExecute() {
            startTime = new Date();
        }

        /**
         * <p>
         * Write the print data to USB printer if connected
         */
        @Override
        public String doInBackground(String... params) {

            String returnCode = "0"; // 0 - exception, 1 - completed
            try {
                byte[] byteData             = null;
                ReportBuilder reportBuilder = new ReportBuilder();
                // USB printing always uses text rendering, whatever the configured type.
                byteData                    = reportBuilder.renderTextBytes(context, reportId);
                if( byteData != null ) {
                    boolean isDataWriten = UsbConnectionManager.getInstance().bulkWrite(device, byteData);
                    int messageId   = 0;
                    if(!isDataWriten) {
                        messageId       = 0;
                        AppLogger.logError("Error writing data to USBPrinter");
                    } else {
                        messageId       = 1;
                        AppLogger.logSuccess("Report data successfully printed to USBPrinter");
                    }
                    // isPrinting is cleared before the handler is told, and again in
                    // onPostExecute.
                    ReportPrinter.isPrinting = false;

                    // Set the printer status messages to activity
                    if(handler != null) {
                        Message message = handler.obtainMessage();
                        message.what = messageId;
                        handler.sendMessage(message);
                    }
                } else {
                    AppLogger.logError("Exception while generating byteData in USBPrinter");
                    ReportPrinter.printFailed(handler);
                }

                // "1" means no exception was thrown, even when the bulk write failed.
                returnCode = "1"; // completed without exception

            } catch( Exception e ) {
                AppLogger.logError("Exception in USBPrinter AsyncTaskPrintReport", e);
                ReportPrinter.printFailed(handler);
            }

            return returnCode;
        }

        @Override
        public void onProgressUpdate(String... progress) {
        }

        @Override
        public void onPostExecute(String returnCode) {

            endTime         = new Date();
            elapsedMills    = endTime.getTime() - startTime.getTime();
            // Whole seconds: 75300 ms logs 75 seconds.
            elapsedSeconds  = (elapsedMills  / 1000);
            AppLogger.logInfo("USBPrinter Report Printing Time :"+elapsedSeconds+" seconds, (milliseconds : "+elapsedMills+")");
            // This runs on the main thread after doInBackground, whatever it returned, so an
            // exception still clears the flag.
            ReportPrinter.isPrinting = false;
        }
    }
}
