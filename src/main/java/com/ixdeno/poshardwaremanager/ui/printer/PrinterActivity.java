package com.ixdeno.poshardwaremanager.ui.printer;

import app.util.AppLogger;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import app.printer.data.PrinterConfig;
import app.printer.data.PrinterDao;
import ui.main.PermissionRequestActivity;
import app.printer.catalog.ManufacturerCatalog;
import app.printer.catalog.PrinterConnectionCatalog;
import app.printer.listener.PrinterListAdapter;
import app.printer.listener.PrinterListItem;
import app.printer.listener.PrinterListItemClickListener;

import com.ixdeno.poshardwaremanager.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * <b>Purpose</b>:<br>
 * PrinterActivity - The Activity will be used to display the list of Printers.
 */
public class PrinterActivity extends PermissionRequestActivity {

	/* variables used within class - start */
	public ArrayList<PrinterListItem> printers = new ArrayList<PrinterListItem>();
	public PrinterListAdapter printerAdapter = null;
	public ListView listView = null;

	/* variables used within class - end */

	/**
	 * Handles operations to be performed when activity gets initialized.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Assigned before super.onCreate so the handler is already in place while the base
		// onCreate runs; message 1 builds the screen and any other code closes the activity.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == 1)
					setupActivity();
				else
					finish();
			}

		};
		
		super.onCreate(savedInstanceState);
	}

	protected void setupActivity() {
		setContentView(R.layout.activity_printer);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_printer);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		listView = (ListView) findViewById(R.id.activity_printer_listview);

		// Load Available Printers
		loadPrinters();

		// Set Listener for ListView
		listView.setOnItemClickListener(new PrinterListItemClickListener(
				PrinterActivity.this));
	}
	
	/**
	 * Displays the list of Printers
	 */
	private void loadPrinters() {
		// A fresh list on every load, so a reload from onActivityResult replaces the rows instead
		// of appending duplicates.
		printers = new ArrayList<PrinterListItem>();

		LinkedHashMap<String, String> orderBy = new LinkedHashMap<String, String>();
		orderBy.put("name", "ASC");

		List<PrinterConfig> printerList = PrinterDao.instance
				.getPrinterByDBColumn(null, null, null, orderBy,
						PrinterConfig.columns);
		// A null or empty result leaves only the add entry in the list.
		if (printerList != null && printerList.size() > 0) {
			for (int i = 0; i < printerList.size(); i++) {
				PrinterConfig pf = printerList.get(i);
				String description = "";

				if (pf.manufacturer != null) {
					description = ManufacturerCatalog.getInstance().getValue(
							pf.manufacturer);
				}
				if (pf.type != null) {

					description += (description.equals("") ? "" : ", ")
							+ PrinterConnectionCatalog.getInstance().getValue(pf.type);

				}
				// The stored description is used only when neither the manufacturer nor the type
				// produced any text.
				if (description.equals(""))
					description = pf.desc;
				printers.add(new PrinterListItem(pf.id, pf.name, description,
						pf.isDefault, true));
			}
		}
		// The add entry is always appended last, with id "0" and a false final flag, unlike the
		// true passed for stored printers.
		printers.add(new PrinterListItem("0", " + "
				+ AppLogger.getString(R.string.printer_addprinter), "", false, false));

		printerAdapter = new PrinterListAdapter(this, printers);

		listView.setAdapter(printerAdapter);
	}

	/**
	 * This handler function will be executed when control returns from other
	 * Activity.
	 * 
	 * @param requestCode
	 *            Request Code Identifier.
	 * @param resultCode
	 *            Resultant return Code.
	 * @param data
	 *            Intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes reload only when the returned extras hold refreshData true; the
		// result code itself is never checked, so a back press leaves the list unchanged.
		if (requestCode == 1001) {
			// reload printers when the details screen asks for a refresh
			if (data != null && data.getExtras() != null
					&& data.getExtras().getBoolean("refreshData")) {
				loadPrinters();
			}
		} else if (requestCode == 1002) {
			// reload printers after a printer was added
			if (data != null && data.getExtras() != null
					&& data.getExtras().getBoolean("refreshData")) {
				loadPrinters();
			}
		}
	}

	/**
	 * Create the option menu
	 * 
	 * @return Creates the list of available options
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_listprinter, menu);
		return true;
	}

	/**
	 * Takes care of all the actions to be taken when any option is clicked by
	 * the user
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			finish();
			return true;

		case R.id.menu_activity_listprinter_add:

			Intent intent = new Intent(this.context, AddPrinter.class);
			// Request code 1002 must match the reload branch in onActivityResult.
			startActivityForResult(intent, 1002);
			return true;

		}
		return super.onOptionsItemSelected(item);
	}

}
