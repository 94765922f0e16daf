/*
 * Prints an XML report on a Zebra printer as one bitmap. print first checks the transport: type
 * "100" needs an enabled Bluetooth adapter, and "200" needs a connected mobile or Wi-Fi network.
 * It then renders the XML through ImageReportGenerator, opens a Bluetooth or TCP connection, sends
 * the image and closes the connection. Context, settings and connection are kept in fields so
 * reportError can choose its message and close the connection. On every outcome print clears
 * ReportPrinter.isPrinting and, when a handler is set, posts 1 or 0 to it.
 */
package app.print.zebra;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.hardware.BluetoothManager;
import app.printer.report.ReportPrinter;
import app.printer.data.PrinterConfig;
import app.report.ImageReportGenerator;

import com.zebra.sdk.comm.BluetoothConnection;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;
import com.zebra.sdk.comm.TcpConnection;
import com.zebra.sdk.graphics.internal.ZebraImageAndroid;
import com.zebra.sdk.printer.ZebraPrinterFactory;

import com.ixdeno.poshardwaremanager.R;

import app.util.AppLogger;

public class ZebraPrinter
{
	public Connection connection = null;
	public Context context = null;
	public PrinterConfig printerSettings = null;
	/**
	 * Optional; when set, it receives the result message from print's finally block.
	 */
	public Handler handler = null;
	public BluetoothManager printerHelper = null;

	/**
	 * Returns true only after the image was sent and the connection closed. Each early return of
	 * false still runs the finally block, so the handler gets 0.
	 */
	public boolean print(Context context, PrinterConfig printerSettings, String xml)
	{
		boolean printed = false;
		try
		{
			// Type "100" selects Bluetooth by MAC address and "200" a TCP printer by IP and port;
			// any other type is refused before rendering.
			if (printerSettings.type.equals("100"))
			{
				printerHelper = BluetoothManager.getInstance();
				if (printerHelper.isAdapterAvailable() && printerHelper.isEnabled())
				{
					this.context = context;
					this.printerSettings = printerSettings;
				}
				else
				{
					Toast.makeText(context, AppLogger.getString(R.string.printer_bluetooth_notenabled), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			else if (printerSettings.type.equals("200"))
			{
				ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				android.net.NetworkInfo mobNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				android.net.NetworkInfo wifiNetInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A device without mobile data has no mobile network info
				if ((mobNetInfo != null && mobNetInfo.isConnected()) || wifiNetInfo.isConnected())
				{
					this.context = context;
					this.printerSettings = printerSettings;
				}
				else
				{
					Toast.makeText(context, AppLogger.getString(R.string.zebra_error_connect_network), Toast.LENGTH_SHORT).show();
					return false;
				}
			}
			else
			{
				AppLogger.logInfo("Zebra supports only bluetooth printer");
				return false;
			}

			// Generate the report to be printed
			Bitmap reportBitmap = null;
			// generate returns null for XML without lines or when rendering fails, so printing
			// stops here before any connection is opened.
			reportBitmap = ImageReportGenerator.getInstance().generate(context, xml);

			if (reportBitmap == null)
			{
				return false;
			}

			// Create connection
			if (this.printerSettings.type.equals("100"))
			{
				// Bluetooth printer
				connection = new BluetoothConnection(this.printerSettings.macAddress);
			}
			else if (this.printerSettings.type.equals("200"))
			{
				// Network printer
				connection = new TcpConnection(this.printerSettings.ipAddress, Integer.parseInt(this.printerSettings.portNo));
			}

			// Open connection
			try
			{
				// A failed open is reported with the Bluetooth or the network message, matching
				// the printer type.
				connection.open();
			}
			catch (ConnectionException ce)
			{
				String errorMessage = AppLogger.getString(R.string.zebra_error_connect_network);

				if (this.printerSettings.type.equals("100"))
				{
					errorMessage = AppLogger.getString(R.string.zebra_error_connect_bt);
				}

				AppLogger.logError(errorMessage+":", ce);
				Toast.makeText(this.context, errorMessage, Toast.LENGTH_SHORT).show();
				return false;
			}

			// Print the report
			try
			{
				ZebraImageAndroid image = new ZebraImageAndroid(reportBitmap);
				// Prints the whole bitmap from origin 0,0 at its own width and height. If this or
				// close throws, reportError shows the print error and closes the connection.
				ZebraPrinterFactory.getInstance(this.connection).printImage(image, 0, 0, reportBitmap.getWidth(), reportBitmap.getHeight(), false);

				// Close connection
				connection.close();
			}
			catch (Exception e)
			{
				reportError(e);
				return false;
			}

			printed = true;
		}
		catch (Exception e)
		{
			// Catches whatever the inner handlers miss, for example a port that Integer.parseInt
			// rejects; printed then stays false.
			AppLogger.logError("Exception while zebra printing:", e);
		}
		finally
		{
			ReportPrinter.isPrinting = false;
			// 1 reports a successful print, 0 a failure
			if (handler != null)
			{
				Message msg = handler.obtainMessage();
				msg.what = printed ? 1 : 0;
				handler.sendMessage(msg);
			}
		}

		return printed;
	}

	// common error method
	public final void reportError(Exception e)
	{
		try
		{
			// Show error message
			String errorMessage = AppLogger.getString(R.string.zebra_error_print_network);

			// Relies on print having stored printerSettings and context. Type "100" gets the
			// Bluetooth print error text and every other type gets the network text.
			if (printerSettings.type.equals("100"))
			{
				errorMessage = AppLogger.getString(R.string.zebra_error_print_bt);
			}

			AppLogger.logError(errorMessage+":", e);
			Toast.makeText(this.context, errorMessage, Toast.LENGTH_SHORT).show();

			// Close printer connection
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (Exception ex)
		{
			// Failures while reporting, including from close, are only logged, so reportError does
			// not throw.
			AppLogger.logError(ex);
		}
	}
}
