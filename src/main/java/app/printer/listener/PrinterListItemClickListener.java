/*
 * Opens the next screen when a printer row is tapped, looking the row up by its position in the
 * activity's printers list, so that list has to match the rows shown.
 */
package app.printer.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ixdeno.poshardwaremanager.ui.printer.AddPrinter;
import com.ixdeno.poshardwaremanager.ui.printer.PrinterActivity;
import com.ixdeno.poshardwaremanager.ui.printer.PrinterDetails;

public class PrinterListItemClickListener implements AdapterView.OnItemClickListener {
	
	public final PrinterActivity activity;

	public PrinterListItemClickListener(PrinterActivity activity) {
		this.activity = activity;
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, final View target, int position, long id)
	{
		Context context = activity.getBaseContext();

			PrinterListItem item = activity.printers.get(position);

			// The "0" row starts AddPrinter with request code 1002; any other row starts
			// PrinterDetails with its id under printerKey and request code 1001, so the two
			// results return under different codes.
			if (item.id.equals("0")) // Add New Printer
			{
				Intent intent= new Intent(activity.context, AddPrinter.class);
				activity.startActivityForResult(intent, 1002);
			} else {
				Intent intent = new Intent(context, PrinterDetails.class);
				intent.putExtra("printerKey", item.id);
				activity.startActivityForResult(intent, 1001);
			}
	}
}
