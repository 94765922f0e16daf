package com.ixdeno.poshardwaremanager.ui.printer;

import app.util.AppLogger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.printer.data.PrinterConfig;
import app.printer.data.PrinterDao;
import app.printer.report.ReportPrinter;
import app.printer.defaults.AppPreferences;
import ui.main.PermissionRequestActivity;
import app.printer.catalog.ManufacturerCatalog;
import app.printer.catalog.PrinterConnectionCatalog;
import app.printer.catalog.ReportFormatCatalog;

import com.ixdeno.poshardwaremanager.R;

import java.util.Date;
import java.util.List;

/**
 *
 * This is the Details Activity, viewing the complete details of the Printer.
 */
public class PrinterDetails extends PermissionRequestActivity {

	/* variables used within class - start */
	public PrinterConfig printer = null;
	public List<PrinterConfig> matchingPrinters = null;
	public TextView infoView = null;

	public String printerKey = null;
	/* variables used within class - end */

	/**
	 * Handles operations to be performed when activity gets initialized.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate so the handler exists while the base onCreate runs; message 1
		// fills the screen and any other code closes it.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				if (msg.what == 1)
					populateDetails();
				else
					finish();
			}

		};

		super.onCreate(savedInstanceState);
	}

	/**
	 * Populate the details of Printer in the screen, by loading the necessary
	 * information.
	 */
	protected void populateDetails() {
		setContentView(R.layout.activity_printerdetails);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_printerdetails);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		// Get printerKey from the Key - Value pair given
		Bundle b = getIntent().getExtras();
		if (b != null) {
			printerKey = b.getString("printerKey");
		}

		// Missing extras and a missing key end the same way: a not-found toast and finish.
		if (printerKey == null) {
			// No Printer Key is present, which is not possible
			Toast.makeText(PrinterDetails.this,
					AppLogger.getString(R.string.printer_notfound),
					Toast.LENGTH_SHORT).show();
			finish();

		} else {

			// Load Printer
			matchingPrinters = PrinterDao.instance
					.getPrinterByDBColumn(null, new String[] { "id" },
							new String[] { String.valueOf(printerKey) },
							null,
							PrinterConfig.columns);

			// Exactly one row is required; no match and duplicate ids are both treated as not
			// found.
			if (matchingPrinters != null && matchingPrinters.size() == 1) {
				// Success: Found a Single Printer
				printer = matchingPrinters.get(0);

				// Printer Name
				infoView = (TextView) findViewById(R.id.textView_printerDetails_name);
				infoView.setText(printer.name);

				// Printer Description
				infoView = (TextView) findViewById(R.id.textView_printerDetails_desc);
				infoView.setText(AppLogger.isEmpty(printer.desc) ? "--" : printer.desc);

				// Printer Manufacturer
				infoView = (TextView) findViewById(R.id.textView_printerDetails_manufacturer);
				infoView.setText(AppLogger.isEmpty(printer.manufacturer) ? "--" : ManufacturerCatalog
						.getInstance().getValue(printer.manufacturer));

				// Printer Type
				infoView = (TextView) findViewById(R.id.textView_printerDetails_type);
				infoView.setText(AppLogger.isEmpty(printer.type) ? "--" : PrinterConnectionCatalog
						.getInstance().getValue(printer.type));

				// With a null type the address row is hidden; with a type other than the three
				// below the row stays visible, keeping its layout text.
				if (printer.type != null) { // Printer Address (ip / usb)
					if (printer.type.equals("200")) {
						// Network/Ethernet Printer
						infoView = (TextView) findViewById(R.id.textView_printerDetails_addressname);
						infoView.setText(AppLogger
								.getString(R.string.printer_ipaddress));

						infoView = (TextView) findViewById(R.id.textView_printerDetails_address);
						infoView.setText(printer.ipAddress + ":"
								+ printer.portNo);
					}
					else if (printer.type.equals("300")) {
						// USB Type Printer
						infoView = (TextView) findViewById(R.id.textView_printerDetails_addressname);
						infoView.setText(AppLogger
								.getString(R.string.printer_usbdevice));

						infoView = (TextView) findViewById(R.id.textView_printerDetails_address);
						infoView.setText(printer.deviceName + " (" + printer.usbDevice
								+ ")");
					}
					else if (printer.type.equals("100")) {
						// Bluetooth Type Printer
						infoView = (TextView) findViewById(R.id.textView_printerDetails_addressname);
						infoView.setText(AppLogger
								.getString(R.string.printer_macaddress));

						infoView = (TextView) findViewById(R.id.textView_printerDetails_address);
						infoView.setText(printer.deviceName + " (" + printer.macAddress
								+ ")");
					}
					findViewById(R.id.layout_activity_printerdetails_address)
							.setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.layout_activity_printerdetails_address)
							.setVisibility(View.GONE);
				}

				// Report Format
				infoView = (TextView) findViewById(R.id.textView_printerDetails_reportFormat);
				infoView.setText(ReportFormatCatalog.getInstance().getValue(
						printer.format));

				// Is Cash Drawer Connected?
				infoView = (TextView) findViewById(R.id.textView_printerDetails_cashdrawer);
				if (printer.hasCashDrawer) {
					infoView.setText(R.string.yes);
				} else {
					infoView.setText(R.string.no);
				}
				// Is Default Printer?
				infoView = (TextView) findViewById(R.id.textView_printerDetails_defaultPrinter);
				if (printer.isDefault) {
					infoView.setText(R.string.yes);
				} else {
					infoView.setText(R.string.no);
				}

				// Printer "1" cannot be deleted, because deleting the default printer hands the
				// default role to id "1".
				if (printer.id.equals("1")) {
					findViewById(R.id.button_printerDetail_delete).setVisibility(
							View.GONE);
				} else {
					findViewById(R.id.button_printerDetail_delete).setVisibility(
							View.VISIBLE);
				}

				// if this is the default printer, dont show the makedefault
				// button
				if (printer.isDefault) {
					findViewById(R.id.button_printerDetail_makedefault)
							.setVisibility(View.GONE);
				} else {
					findViewById(R.id.button_printerDetail_makedefault)
							.setVisibility(View.VISIBLE);
				}

				// Listeners are attached even to hidden buttons; a hidden button simply receives
				// no clicks.
				findViewById(R.id.button_printerDetail_makedefault)
						.setOnClickListener(buttonClickListener);
				findViewById(R.id.button_printerDetail_delete).setOnClickListener(
						buttonClickListener);
				findViewById(R.id.button_printerDetail_testprint)
						.setOnClickListener(buttonClickListener);

			} else {

				Toast.makeText(PrinterDetails.this,
						AppLogger.getString(R.string.printer_notfound),
						Toast.LENGTH_SHORT).show();
				finish();
			}

		}
	}

	/**
	 * Close Printer Details Screen and update the related changes
	 * 
	 * @param refreshData
	 *            Use to refresh the Data
	 */
	private void closeWithRefresh(boolean refreshData) {
		if (refreshData) {
			Intent data = new Intent();
			data.putExtra("refreshData", true);
			// The result code 1 is never checked by the list screen; only the refreshData extra
			// triggers its reload. With refreshData false no result is set.
			setResult(1, data);
		}
		finish();
	}

	/**
	 * Event Handler for the buttons in the Printer Details Screen - {Make As
	 * Default, Delete, Test Print} according to the Button clicked
	 */
	public View.OnClickListener buttonClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			AlertDialog.Builder builder;
			switch (view.getId()) {

			// User requested for Printing Test Report
			case R.id.button_printerDetail_testprint:

				try {
					final ProgressDialog pdlg;
					// Not cancellable, so it stays up until the print callback dismisses it.
					pdlg = new ProgressDialog(context);
					pdlg.setMessage(AppLogger.getString(R.string.printing_dot));
					pdlg.setCancelable(false);
					pdlg.show();
					// Display the Progress Bar
					new Thread(new Runnable() {
						public void run() {

							// Gives the worker thread a message queue, so the Handler created
							// below is bound to this thread and its callback, including the toasts
							// and the dismiss, runs here. The callback then lets the thread end.
							Looper.prepare();

							try {
								
									final Date startTime = new Date();
									String reportXml = AppLogger
											.readStream(context.getResources()
													.getAssets()
													.open("sampleticket.xml"));
									ReportPrinter
											.printReport(
													context,
													reportXml,
													new Handler() {
														public void handleMessage(
																Message msg) {
															// 1 means success and 0 means error; any other code
															// shows no toast, but the time is still logged and
															// the dialog closed.
															if (msg.what == 1) {
																Toast.makeText(
																		context,
																		AppLogger
																				.getString(R.string.printer_reportprint_success),
																		Toast.LENGTH_SHORT)
																		.show();
															} else if (msg.what == 0) {
																Toast.makeText(
																		context,
																		AppLogger
																				.getString(R.string.printer_reportprint_error),
																		Toast.LENGTH_SHORT)
																		.show();
															}
															Date endTime = new Date();
															// Whole seconds, e.g. 75300 ms logs "75 seconds,
															// (milliseconds : 75300)".
															long totalTime = endTime.getTime()
																	- startTime.getTime();
															AppLogger
																	.logInfo("PrinterDetails TestReport Printing Time :"
																			+ (totalTime / 1000)
																			+ " seconds, (milliseconds : "
																			+ totalTime
																			+ ")");
															pdlg.dismiss();
															AppLogger.quitLooperAfterToasts();
														}
													}, printer.id);
									Looper.loop(); // Loop in the message queue
								
							} catch (Exception ex) {
								AppLogger.logError("Exception while Printing TestReport:",
										ex);
								pdlg.dismiss();
							}

						}
					}).start();
				} catch (Exception ex) {
					// Catches only failures in creating the dialog or starting the thread;
					// failures inside the thread are logged by the inner catch.
					AppLogger.logError("Exception while Printing TestReport:",
							ex);
					return;
				}

				break;

			// User requested for making current printer as default printer
			case R.id.button_printerDetail_makedefault:

				builder = new AlertDialog.Builder(context);

				builder.setTitle(R.string.confirm);
				builder.setMessage(R.string.printer_makedefault_ask_msg);
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// Mark the Default Printer in DBMS
									if (PrinterDao.instance
											.updateDefaultPrinter(printer)) {
										Toast.makeText(
												PrinterDetails.this.context,
												getResources()
														.getString(
																R.string.printer_makedefault_success),
												Toast.LENGTH_SHORT).show();
										// The preference is written only after the database update
										// succeeds; on failure the screen stays open with no
										// result set.
										AppPreferences
												.setDefaultPrinter(printerKey);
										closeWithRefresh(true);
									} else {
										Toast.makeText(
												PrinterDetails.this.context,
												getResources()
														.getString(
																R.string.printer_makedefault_error),
												Toast.LENGTH_SHORT).show();
									}
									dialog.dismiss();

								} catch (Exception ex) {
									AppLogger
											.logError("Exception while updating default printer:",
													ex);
								}
							}
						});
				builder.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// User Clicked No, do nothing
								dialog.dismiss();

							}
						});

				builder.create().show();
				break;
			// User requested to Delete the Printer
			case R.id.button_printerDetail_delete:
				builder = new AlertDialog.Builder(context);

				builder.setTitle(R.string.confirm);
				builder.setMessage(R.string.printer_delete_ask_msg);
				builder.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// Delete Printer from the DBMS
									if (PrinterDao.instance
											.deletePrinter(printer)) {
										Toast.makeText(
												PrinterDetails.this.context,
												getResources()
														.getString(
																R.string.printer_delete_success),
												Toast.LENGTH_SHORT).show();
										// Check for Default Printer
										if (printer.isDefault) {
											// After the default printer is deleted, the default
											// moves to printer "1" only if exactly one row with
											// that id exists; otherwise no printer is marked
											// default.
											List<PrinterConfig> dt = PrinterDao
													.instance
													.getPrinterByDBColumn(
															null,
															new String[] { "id" },
															new String[] { "1" },
															null,
															PrinterConfig.columns);
											if (dt.size() == 1) {
												PrinterDao.instance
														.updateDefaultPrinter(
																dt.get(0));
												AppPreferences
														.setDefaultPrinter("1");
											}
										}
										// The list reloads whether or not the default was
										// reassigned.
										closeWithRefresh(true);
									} else {
										Toast.makeText(
												PrinterDetails.this.context,
												getResources()
														.getString(
																R.string.printer_delete_error),
												Toast.LENGTH_SHORT).show();
									}
									dialog.dismiss();

								} catch (Exception ex) {
									AppLogger
											.logError("Exception while deleting printer:",
													ex);
								}
							}
						});
				builder.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// User Clicked No, do nothing
								dialog.dismiss();

							}
						});

				builder.create().show();
				break;

			}

		}
	};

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
		}
		return super.onOptionsItemSelected(item);
	}

}
