package app.printer.report;

import app.util.AppLogger;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;

import app.paths.StoragePaths;
import app.print.zebra.ZebraPrinter;
import app.printer.data.PrinterConfig;
import app.printer.data.PrinterDao;
import app.printer.output.BluetoothPrinter;
import app.printer.output.UsbPrinter;
import app.printer.ticket.CasioPrinter;
import app.report.ImageReportGenerator;

import com.ixdeno.poshardwaremanager.R;

import java.io.File;
import java.util.List;

/**
 * Class responsible for printing Report.
 */
public class ReportPrinter 
{
	/** Indicates whether printing is going on */
	public static boolean isPrinting = false;
	
	/** Prints the report for the given sale on the printer with the given id.
	 */
	public static void printReport(Context context, String saleId, Handler handler, String printerId)
	{		
		try
		{						
			//Check whether printing is already in process
			if(isPrinting)
			{
				Toast.makeText(context, AppLogger.getString(R.string.printer_inprocess), Toast.LENGTH_SHORT).show();
				AppLogger.logWarning("Printer is already in process to print Report. ");
				if(handler != null)
					handler.sendEmptyMessage(0);
				return;
			}
							
			//Get Printer details that matches the printer id
			List<PrinterConfig> listPrinters = PrinterDao.instance.getPrinterByDBColumn(
					null, new String[] { "id" }, 
					   new String[] { printerId + ""}, 
					             null, PrinterConfig.columns);
			
			//Only one printer with specified id would be returned
			if(listPrinters == null || listPrinters.size() != 1)
			{
				AppLogger.logWarning(String.format("Printer with id %s doesn't exist", printerId));
				return;
			}
			
			PrinterConfig printerConfig = listPrinters.get(0);
			
			AppLogger.logInfo(String.format("Printing report to \"%s\"", printerConfig.name));
			
			// Printer "1" takes the image route and never sets isPrinting.
			if(printerId.equals("1")){
				//Printer with id 1 gets the report as an image file
				File imageFile = new File(StoragePaths.reportImage);
				
				// The old image is removed so a new one is generated for this sale. If the delete
				// fails, the old file is sent instead.
				if(imageFile.exists())
					imageFile.delete();
				else
				{
					if(!imageFile.getParentFile().exists())
						imageFile.getParentFile().mkdirs();
				}                                

				//Generate image if it is not present
				if(!imageFile.exists())
				{
					Bitmap bitmap = ImageReportGenerator.getInstance().generate(context, saleId);
					// A null bitmap leaves no file, so nothing is sent.
					if(bitmap != null)
					imageFile = AppLogger.saveBitmap(bitmap, StoragePaths.reportImage);
				}
				
				if(imageFile.exists())
				{
					AppLogger.openFile(context, imageFile);
				}
				if(handler != null)
					handler.sendEmptyMessage(imageFile.exists() ? 1 : 0);
			}
			else{
				// Set before the driver call; while true, later calls return at the check above.
				isPrinting = true;

				//Call Respective Printer Driver according to manufacturer
				switch(printerConfig.manufacturer)
				{
				case "100":

					try 
					{	
						// Manufacturer "100" is printed over Bluetooth for type "100" and over USB
						// for type "300".
						if(printerConfig.type.equals("100"))
						{
							new BluetoothPrinter().print(context, printerConfig, saleId, handler);
						}
						else if(printerConfig.type.equals("300"))
						{
							new UsbPrinter().print(context, printerConfig, saleId, handler);
						}
						else
						{
							AppLogger.logWarning("Generic Printer supports only Bluetooth and USB");
							printFailed(handler);
						}
					}
					catch (Exception e)
					{
						AppLogger.logError( "Exception in GenericPrinter:", e);
					}

					break;

				case "200":
					CasioPrinter casioPrinter = new CasioPrinter();
					casioPrinter.handler = handler;
					casioPrinter.printTicket(context, printerConfig, saleId);
					break;

				case "300":
					ZebraPrinter zebraPrinter = new ZebraPrinter();
					zebraPrinter.handler = handler;
					zebraPrinter.print(context, printerConfig, saleId);
					break;

				default:
					printFailed(handler);
					break;
				}			
			}				
			
		}
		catch(Exception e)
		{
			AppLogger.logError("Exception while printing report:", e);
		}
	}

	/** Ends a print that stopped before a driver took it over: printing is free again, and the
	 * handler, when set, hears of the failure. */
	public static void printFailed(Handler handler)
	{
		isPrinting = false;
		if(handler != null)
			handler.sendEmptyMessage(0);
	}
}
