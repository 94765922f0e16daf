/*
 * Checks the AddPrinter form, builds a PrinterConfig from it and stores it through PrinterDao. The
 * checks run in order: a nonblank name, a type other than spinner position 0, then the checks for
 * the chosen connection type, and the first failure returns with the form left open. macAddress,
 * portNo and ipAddress start null and are filled only for the type that uses them. On success the
 * screen sets result 1 and closes; a duplicate code leaves the form open.
 */
package app.printer.listener;

import app.util.AppLogger;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.printer.catalog.ManufacturerCatalog;
import app.printer.catalog.ReportFormatCatalog;
import app.printer.data.PrinterConfig;
import app.printer.data.PrinterDao;
import app.printer.defaults.AppPreferences;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.ui.printer.AddPrinter;

public class PrinterSaveClickListener implements View.OnClickListener {

	public final AddPrinter printer;

	public PrinterSaveClickListener(AddPrinter activity) {
		printer=activity;
	}

	@Override
	public void onClick(View v) {
			if ("".equals(printer.nameEdit.getText().toString().trim()))
		{
			Toast.makeText(printer.context, AppLogger.getString(R.string.addPrinter_emptyname), Toast.LENGTH_SHORT).show();
			return;
		}
		else if(printer.typeSpinner.getSelectedItemPosition() == 0)
		{
			Toast.makeText(printer.context, AppLogger.getString(R.string.addPrinter_emptytype), Toast.LENGTH_SHORT).show();;
			return;
		}

		String printerTypeCode = printer.typeCodes.get(printer.typeSpinner.getSelectedItemPosition());

		// type codes: "100" Bluetooth, "300" USB, "200" network
		if ("100".equals(printerTypeCode))
		{
			if (!printer.validateMacAddress())
			{
				return;
			}
		}

		else if ("300".equals(printerTypeCode))
		{
			if (!printer.validateUsbDevice())
			{
				return;
			}
		}
		else if ("200".equals(printerTypeCode))
		{
			if (!printer.validateIpAddress())
			{
				return;
			}

			if (!printer.validatePort())
			{
				return;
			}
		}

		boolean cashDrawerPrinter =printer.cashDrawerCheckBox.isChecked();
		boolean defaultPrinter =printer.defaultCheckBox.isChecked();

		PrinterConfig printerConfig = new PrinterConfig();
		// Removing the four hyphens from a 36-character UUID leaves 32 uppercase hex characters.
		printerConfig.id = java.util.UUID.randomUUID().toString().replaceAll("-","").toUpperCase();
		printerConfig.name = printer.nameEdit.getText().toString().trim();
		// The spinner position becomes a catalog key, so the spinner order has to follow
		// ManufacturerCatalog's order.
		printerConfig.manufacturer = String.valueOf(ManufacturerCatalog.getInstance().getKey(printer.manufacturerSpinner.getSelectedItemPosition()));
		printerConfig.type = printer.typeCodes.get(printer.typeSpinner.getSelectedItemPosition());
		printerConfig.macAddress = null;
		printerConfig.portNo = null;
		printerConfig.ipAddress = null;

		if (printerConfig.type.equals("200"))
		{
			printerConfig.ipAddress = printer.ipAddressEdit.getText().toString().trim();
			printerConfig.portNo = printer.portEdit.getText().toString().trim();
		}
		else if (printerConfig.type.equals("300")) {
			// Name and id are read at the same spinner position, so usbDeviceNames and
			// usbDeviceIds must stay parallel.
			printerConfig.deviceName = printer.usbDeviceNames.get(printer.usbDeviceSpinner.getSelectedItemPosition());
			printerConfig.usbDevice = printer.usbDeviceIds.get(printer.usbDeviceSpinner.getSelectedItemPosition());
		}
		else if (printerConfig.type.equals("100")) {
			// The entry text is cut by position: characters from index 20 (100 / 5) onward give
			// the name, and the first 17 characters, the length of an address like
			// "00:11:22:33:44:55", give the MAC. Text shorter than 20 characters makes substring
			// throw.
			printerConfig.deviceName = printer.bluetoothSpinner.getSelectedItem().toString().substring(100 / 5).trim();
			printerConfig.macAddress = printer.bluetoothSpinner.getSelectedItem().toString().substring(0, 17).trim();
		}

		printerConfig.format = String.valueOf(ReportFormatCatalog.getInstance().getKey(printer.reportFormatSpinner.getSelectedItemPosition()));

		printerConfig.desc = printer.descriptionEdit.getText().toString().trim();
		printerConfig.hasCashDrawer = cashDrawerPrinter;
		printerConfig.isDefault = defaultPrinter;

		String generatedKey = PrinterDao.instance.addPrinter(printerConfig);

		// a 32-character key means the printer was stored; otherwise a result code is returned
		if (generatedKey != null && generatedKey.length() == 32)
		{
			Toast.makeText(printer, AppLogger.getString(R.string.printer_add_success), Toast.LENGTH_SHORT).show();

			// The default preference gets the key returned by the DAO, not printerConfig.id.
			if (defaultPrinter)
			{
				AppPreferences.setDefaultPrinter(generatedKey);
			}
			Intent intent = new Intent();
			intent.putExtra("refreshData", true);

			// Result code 1 with refreshData true tells the caller to reload; the finish call at
			// the end then closes the screen.
			printer.setResult(1, intent);
		}
		else if (generatedKey.equals("-10001"))
		{
			// The duplicate codes return before finish, so the user can correct the form; each one
			// shows its own message.
			Toast.makeText(printer, AppLogger.getString(R.string.printer_nameExists), Toast.LENGTH_SHORT).show();
			return;
		}
		else if (generatedKey.equals("-10003"))
		{
			Toast.makeText(printer, AppLogger.getString(R.string.printer_ipAddressExists), Toast.LENGTH_SHORT).show();
			return;
		}
		else if (generatedKey.equals("-10004"))
		{
			Toast.makeText(printer, AppLogger.getString(R.string.printer_portExists), Toast.LENGTH_SHORT).show();
			return;
		}
		else if (generatedKey.equals("-10002"))
		{
			Toast.makeText(printer, AppLogger.getString(R.string.printer_macAddressExists), Toast.LENGTH_SHORT).show();
			return;
		}
		else
		{
			// Any other result shows a generic error and still reaches finish, without setting a
			// result.
			Toast.makeText(printer, AppLogger.getString(R.string.printer_add_error), Toast.LENGTH_SHORT).show();
		}

		printer.finish();
		}
		}
