package app.printer.output;

import app.util.AppLogger;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.printer.data.PrinterConfig;
import app.hardware.BluetoothManager;
import app.hardware.BluetoothSocketManager;
import app.printer.report.ReportPrinter;

import com.ixdeno.poshardwaremanager.R;

import java.util.Date;

/**
 * <p>
 * This Class provides the functionality to print the report to Bluetooth printer
 */
public class BluetoothPrinter {

    /**
     * Set by print() only after both checks pass, and read by BluetoothPrintTask when it runs. A
     * second print() on the same instance overwrites them for any task still running.
     */
    public Context context                 = null;
    public PrinterConfig config            = null;
    public String reportId                 = null;
    public Handler handler                 = null;

    /**
     * <p>
     * Attempts to write the report to the bluetooth printer connected through the given {@link PrinterConfig} config
     *
     * @param context The application context
     * @param config The printer configuration
     * @param reportId The print report id
     * @param handler Printing status handler
     * @return always {@code false}; the printing result is reported asynchronously through the handler
     */
    public boolean print(Context context, PrinterConfig config, String reportId, Handler handler) {

        // Any exception during the checks or the task start is logged and ends the print as
        // failed, with no toast.
        try {
            BluetoothManager bluetoothManager   = BluetoothManager.getInstance();
            BluetoothDevice device              = null;

            // Check for Bluetooth Adapter Availability and it's state; don't proceed if not available/disabled
            if( !bluetoothManager.isAdapterAvailable() || !bluetoothManager.isEnabled() ) {
                AppLogger.logInfo("Bluetooth is not enabled, but Printer is configured with bluetooth");
                Toast.makeText(context, AppLogger.getString(R.string.printer_bluetooth_notenabled), Toast.LENGTH_SHORT).show();
                ReportPrinter.printFailed(handler);
                return false;
            }

            // Check for the device with address; don't proceed if not available/paired
            device = bluetoothManager.getDevice(config.macAddress);
            // A null device and a known but unpaired one get the same message, naming the printer
            // as "name:address".
            if( device == null || device.getBondState() != BluetoothDevice.BOND_BONDED) {
                AppLogger.logError(String.format("Bluetooth Device %s is not bonded, but Printer is configured with bluetooth", (config.name + ":" + config.macAddress)));
                Toast.makeText(context, String.format(AppLogger.getString(R.string.printer_bluetooth_notpaired), (config.name + ":" + config.macAddress)), Toast.LENGTH_SHORT).show();
                ReportPrinter.printFailed(handler);
                return false;
            }

            // Execute the task to print report data on bluetooth printer asynchronously
            this.context        = context;
            this.config         = config;
            this.reportId       = reportId;
            this.handler        = handler;
            new BluetoothPrintTask().execute();

            // Here false only means the result is not known yet. The outcome reaches the handler
            // later as message.what 1 (written) or 0 (write failed).
            return false;

        } catch( Exception e ) {
            AppLogger.logError("Exception in BluetoothPrinter:", e);
            ReportPrinter.printFailed(handler);
        }

        return false;
    }

    /**
     * <p>
     * {@link AsyncTask} for writing the print data to Bluetooth Printer
     */
    public class BluetoothPrintTask extends AsyncTask<String, String, String> {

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
         * Write the print data to bluetooth printer if connected
         */
        @Override
        public String doInBackground(String... params) {

            // "1" means no exception was thrown, not that the printer received the data. A failed
            // write or null render data still ends as "1", and the handler hears of the failure.
            String returnCode = "0"; // 0 - exception, 1 - completed
            try {
                ReportBuilder reportBuilder = new ReportBuilder();
                byte[] byteData             = null;
                // Report format "0" renders ESC/POS text and "1" a raster image. Any other value leaves
                // byteData null, so nothing is written and the print ends as failed.
                if(config.format.equals("0")) // text
                    byteData = reportBuilder.renderTextBytes(context, reportId);

                else if(config.format.equals("1")) // image
                    byteData = reportBuilder.renderImageBytes(context, reportId);

                if( byteData != null ) {
                    boolean isDataWriten = BluetoothSocketManager.getInstance().writeData(config.macAddress, byteData, false);
                    int messageId   = 0;
                    if(!isDataWriten) {
                        messageId       = 0;
                        AppLogger.logError("Error writing data to BluetoothPrinter");
                    } else {
                        messageId       = 1;
                        AppLogger.logSuccess("Report data successfully printed to BluetoothPrinter");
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
                    AppLogger.logError("Exception while generating byteData in BluetoothPrinter");
                    ReportPrinter.printFailed(handler);
                }

                returnCode = "1"; // completed without exception

            } catch( Exception e ) {
                AppLogger.logError("Exception in BluetoothPrinter AsyncTaskPrintReport", e);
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
            AppLogger.logInfo("BluetoothPrinter Report Printing Time :"+elapsedSeconds+" seconds, (milliseconds : "+elapsedMills+")");
            // This runs on the main thread after doInBackground, whatever it returned, so the flag
            // is cleared even when rendering threw.
            ReportPrinter.isPrinting = false;
        }
    }
}
