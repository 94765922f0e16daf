/*
 * Prints a ticket described in XML on a printer reached over a network socket or a serial port.
 * printTicket chooses the connection from the config, has TicketReportParser turn the XML into
 * control-coded text plus bitmaps, sends the bitmaps once through printImage and then sends the
 * text through printSampleData in up to three attempts. Each sender opens a new device through
 * getDevice and runs a PrintJob begin, write, finish sequence. Each reports back in a JSONObject
 * whose "result" is "1" only when every step returned 0. getDevice reads the connection fields
 * that printTicket sets, so printTicket must run first; the outcome is shown in a toast and sent
 * to the optional handler.
 */
package app.printer.ticket;

import app.util.AppLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.printer.data.PrinterConfig;
import app.printer.report.ReportPrinter;
import app.device.comm.PrintJob;
import printer.escpos.PrinterBase;
import printer.escpos.SerialPrinter;
import printer.escpos.SocketPrinter;

import com.ixdeno.poshardwaremanager.R;

import java.net.InetAddress;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CasioPrinter {

    /**
     * Set on each printTicket call; used for the failure toast and handed to the parser.
     */
    public Context context = null;
    public int connectionType = 0;  // 0 => none; 1000 => socket, 1001 => serial port
    public String ipAddress = "";        // in case of socket connection
    public String comPort = "";          // in case of serial port connection
    /**
     * Optional; when set, it receives one message per printTicket call, with what set to 1 after a
     * successful text print and 0 otherwise.
     */
    public Handler handler = null;
    
    /**
     * Returns true whenever no exception escapes, even if the printer reported a failure; the
     * print outcome reaches callers only through the toast and the handler message.
     */
    public boolean printTicket(Context context, PrinterConfig printerConfig, String TicketXML){
        int printResumeCode = 0;
        try {
            this.context = context;
            
            // Type "200" selects socket and "300" selects serial. Any other type leaves
            // connectionType as an earlier call left it, starting at 0, in which case getDevice
            // yields null and both senders return result "0".
            if(printerConfig.type.equals("200")){
                this.connectionType = 1000;
            }else if (printerConfig.type.equals("300")){
                this.connectionType = 1001;
            }

            if (this.connectionType == 1000){
                this.ipAddress = printerConfig.ipAddress;
            }else if (this.connectionType == 1001){
                this.comPort = printerConfig.comPort;
            }

            // A null from generateReport makes the next line throw, which ends in the catch below
            // and returns false.
            TicketReportParser textReport = generateReport(TicketXML);

            // The image result is only logged, so a failed image upload does not stop the text
            // from being sent.
            JSONObject jsonObj = printImage(textReport.images);
            AppLogger.logInfo("CASIO setImage Result :" + jsonObj.toString());
            // Each attempt opens a new device; the loop stops at the first "1", so jsonObj always
            // holds the answer of the last attempt made.
            for(int i=0;i<3;i++){
                jsonObj = printSampleData(textReport.output.toString());
                if(jsonObj.getString("result").equals("1")) break;
            }
            // A device that could not be set up answers "0" with no message: that fails as well
            if(jsonObj.has("result") && jsonObj.getString("result").equals("0")) {
                // Falls back to the text for code 0 when the response has no message, as on the
                // early return when no device could be built.
                Toast.makeText(this.context, jsonObj.optString("resultReturnMsg", getErrorMessage(0)), Toast.LENGTH_LONG).show();
                printResumeCode = 0;
            } else {
                printResumeCode = 1;
            }
            AppLogger.logInfo("CASIO Print Result :" + jsonObj.toString());
            return true;
        } catch (Exception e) {
            AppLogger.logError("Exception in CasioTextReport:" , e) ;
            return false;
        } finally {
            // Runs on every path, including exceptions, so the global printing flag is always
            // cleared; an exception thrown before the outcome is decided leaves printResumeCode at
            // 0.
            ReportPrinter.isPrinting = false;
            if(handler!=null){
                Message msg = handler.obtainMessage();
                msg.what = printResumeCode;
                handler.sendMessage(msg);
            }
        }
    }


   /**
    * Sends all bitmaps in one write: the job's parser encodes them, the bytes are written and the
    * job is finished. Status codes flow through resultID, where 0 means success; -2 marks a job
    * without a printer and -1 an encoding failure, and getErrorMessage turns both into messages.
    */
   public final JSONObject printImage(Bitmap[] btmImages){ 
        JSONObject jsonResponse = new JSONObject();
        int resultID = 0;
        try{
            // Preset to failure so every early return and every exception path reports "0".
            jsonResponse.put("result", "0");
            
            PrinterBase devPrinter = this.getDevice();
            // No "resultReturn" or message is added on this return, which is why printTicket
            // supplies a default message.
            if(devPrinter == null) return jsonResponse;
            
            PrintJob printJob;
            try{
                printJob = new PrintJob();
                resultID = printJob.begin(devPrinter);
                if (resultID == 0){
                    // send the images as raw bitmap data
                    if (printJob.printer == null){
                        resultID = -2;
                    }else{
                        try{
                            byte[] bitmapData = printJob.parser.encodeBitmaps(btmImages);
                            // normalizeStatus maps the raw write answer into the same status code
                            // scheme that begin and finish use.
                            resultID = printJob.normalizeStatus(printJob.printer.write(bitmapData));
                        }catch(Exception e){
                            resultID = -1;
                            Log.e(PrintJob.class.getSimpleName(), "setBitmap(Bitmap[] data) occured an error. Please check the 'data' param.");
                        }
                    }
                    if (resultID == 0){
                        resultID = printJob.finish();
                        if (resultID == 0){
                            // On success resultReturn is 0, and getErrorMessage(0) falls to the
                            // default branch, so this message is the generic error text.
                            jsonResponse.put("result", "1");
                            jsonResponse.put("resultReturn", resultID);
                            jsonResponse.put("resultReturnMsg", getErrorMessage(resultID));

                            return jsonResponse;
                        }
                    }
                }

                jsonResponse.put("resultReturn", resultID);
                jsonResponse.put("resultReturnMsg", getErrorMessage(resultID));
            
            }catch(Exception e){
                // resultID keeps the last code reached before the throw, e.g. 0 if begin succeeded
                // and finish threw.
                AppLogger.logError("Exception while casio printing ticket:",e);
                jsonResponse.put("resultReturn", resultID);
                jsonResponse.put("resultReturnMsg", getErrorMessage(resultID));
            } 
           
        }catch(Exception e){
            // A JSONException raised while recording the failure is ignored so that the logging
            // below still runs.
            try{
                jsonResponse.put("resultReturn", resultID);
                jsonResponse.put("resultReturnMsg", getErrorMessage(resultID));
            }catch(JSONException je){
            }
            AppLogger.logError("Exception while casio printing setImage:",e);
        }   
       
        return jsonResponse;
    }

    /**
     * Maps a status code to a localized string resource. Only the listed negative codes have their
     * own text; -116, 0, positive codes and any other value all get the generic message.
     */
    public static String getErrorMessage(int resultCode)
    {
        switch(resultCode){
            case -116 :
                return AppLogger.getString(R.string.casio_error_generic);
            case -112 :
                return AppLogger.getString(R.string.casio_error_busy);
            case -109 :
                return AppLogger.getString(R.string.casio_error_connecterror);
            case -108 :
                return AppLogger.getString(R.string.casio_error_offline);
            case -106 :
                return AppLogger.getString(R.string.casio_error_overheat);
            case -105 :
                return AppLogger.getString(R.string.casio_error_headopen);
            case -104 :
                return AppLogger.getString(R.string.casio_error_paperempty);
            case -103 :
                return AppLogger.getString(R.string.casio_error_paperjam);
            case -9   :
                return AppLogger.getString(R.string.casio_error_timeout);
            case -8   :
                return AppLogger.getString(R.string.casio_error_powerdown);
            case -7   :
                return AppLogger.getString(R.string.casio_error_boardconnection);
            case -6   :
                return AppLogger.getString(R.string.casio_error_boardnotrun);
            case -5   :
                return AppLogger.getString(R.string.casio_error_serviceconnection);
            case -4   :
                return AppLogger.getString(R.string.casio_error_noservice);
            case -3   :
                return AppLogger.getString(R.string.casio_error_openconflict);
            case -2   :
                return AppLogger.getString(R.string.casio_error_unopened);
            case -1   :
                return AppLogger.getString(R.string.casio_error_parameter);
                
            default :
                return AppLogger.getString(R.string.casio_error_generic);
        }
    }

    /**
     * Parses the XML synchronously inside the parser's constructor and logs how long that took;
     * returns null only if constructing the parser threw.
     */
    public final TicketReportParser generateReport(String TicketXML){
        TicketReportParser textReport = null;
        try{           
 
            Date before = new Date();
            textReport = new TicketReportParser(this.context,TicketXML);
            Date after = new Date();
            long timeDiffInMilliSec = after.getTime() - before.getTime();
            int timeYouWantInSec = (int)(timeDiffInMilliSec / 1000);
            // Keeps only the seconds within the current minute, e.g. 61500 ms gives 61 s, which
            // logs as 1 next to the full 61500.
            int timeYouWantInSec1 =timeYouWantInSec % 60;
            AppLogger.logInfo("CASIO Text Report Generating Time :" + timeYouWantInSec1 + " seconds, (milliseconds : " + timeDiffInMilliSec +")");
            

        }catch(Exception e){
                AppLogger.logError("Exception in CasioTextReport:" , e) ;
        }
        return textReport;
    }
    
    /**
     * Builds a new device object on each call from connectionType and the address fields. Returns
     * null for connection type 0 or any unknown value, and also when construction throws.
     */
    public final PrinterBase getDevice()
    {
        PrinterBase devPrinter = null;
        
        try{
            if (this.connectionType == 1000){
                // The host is resolved with InetAddress.getByName and the port is fixed; a name
                // that cannot be resolved throws and yields null.
                devPrinter = new SocketPrinter(InetAddress.getByName(this.ipAddress), 9100);
            }else if (this.connectionType == 1001){
                // comPort "2" or "3" picks that port, while "1" and every other integer fall back
                // to COM1; a non-numeric or empty value throws NumberFormatException, which the
                // catch turns into null.
                SerialPrinter.Port comPort = SerialPrinter.Port.PORT_COM1;
                if(Integer.valueOf(this.comPort) == 1)
                    comPort = SerialPrinter.Port.PORT_COM1;
                else if(Integer.valueOf(this.comPort) == 2)
                    comPort = SerialPrinter.Port.PORT_COM2;
                else if(Integer.valueOf(this.comPort) == 3)
                    comPort = SerialPrinter.Port.PORT_COM3;
                // Line settings are fixed at 9600 baud, 8 data bits, no parity, 1 stop bit and no
                // flow control.
                devPrinter = new SerialPrinter(comPort,
                        SerialPrinter.BaudRate.BAUDRATE_9600,
                        SerialPrinter.DataBits.BITLEN_8,
                        SerialPrinter.ParityBit.PARITYBIT_NON,
                        SerialPrinter.StopBits.STOPBIT_1,
                        SerialPrinter.FlowControl.FLOWCNTL_NON);
            }else{
                return null;
            }
        
            // Applied to both device kinds; if it throws, the catch returns null instead of the
            // device.
            devPrinter.selectMultiCharMode(2);

        }catch(Exception e){
            AppLogger.logError("Exception in CasioPrinter getDevice:",e);
            return null;
        }
      
        return devPrinter;
   }

   /**
    * Uses the same begin, write, finish sequence as printImage, but hands the parser's text, with
    * its embedded control sequences, to processText. Result is "1" only when all three steps
    * return 0.
    */
   public final JSONObject printSampleData(String textData){
        JSONObject jsonResponse = new JSONObject();
        int resultID = 0;
        try{
            jsonResponse.put("result", "0");
            
            PrinterBase devPrinter = this.getDevice();
            if(devPrinter == null) return jsonResponse;
            
            PrintJob printJob;
            try{
                printJob = new PrintJob();
                resultID = printJob.begin(devPrinter);
                if (resultID == 0){
                    resultID = printJob.processText(textData);
                    if (resultID == 0){
                        resultID = printJob.finish();
                        if (resultID == 0){
                            jsonResponse.put("result", "1");
                            jsonResponse.put("resultReturn", resultID);
                            jsonResponse.put("resultReturnMsg", getErrorMessage(resultID));

                            return jsonResponse;
                        }
                    }
                }

                // Reached when any step returned nonzero; resultID holds the code of that step.
                jsonResponse.put("resultReturn", resultID);
                jsonResponse.put("resultReturnMsg", getErrorMessage(resultID));
            
            }catch(Exception e){
                AppLogger.logError("Exception while casio printing printSampleData:",e);
                jsonResponse.put("resultReturn", resultID);
                jsonResponse.put("resultReturnMsg", getErrorMessage(resultID));
            } 
           
        }catch(Exception e){
            try{
                jsonResponse.put("resultReturn", resultID);
                jsonResponse.put("resultReturnMsg", getErrorMessage(resultID));
            }catch(JSONException je){
            }
            AppLogger.logError("Exception while casio printing printImage:",e);
        }   
       
        return jsonResponse;
    }    
}
