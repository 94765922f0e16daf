/*
 * Shows the web server settings (printer path, RFID path, server type, HTTP and HTTPS ports and
 * the two hardware switches), lets the user edit them, and starts or stops the server. onCreate
 * installs a Handler: a message whose what is 1 builds the screen through initializeScreen, and
 * any other message finishes the activity. initializeScreen aligns the stored started flag with
 * the live server, fills the views from AppPreferences and routes eight views to one shared click
 * listener. Edits are refused while the server runs. Start and stop run on StartStopServerTask,
 * and the busy flag and a non-cancellable progress dialog keep a second press out until
 * onPostExecute clears them.
 */
package com.ixdeno.poshardwaremanager.ui.webserver;

import app.util.AppLogger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.shared.prefs.editor.PreferenceWriter;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;
import app.printer.defaults.AppPreferences;
import ui.main.PermissionRequestActivity;

import java.util.HashMap;

public class WebServerActivity extends PermissionRequestActivity
	{

	/**
	 * Set when a StartStopServerTask is launched and cleared in its onPostExecute. While it is
	 * true, the start/stop button returns at once, so only one task runs per screen at a time.
	 */
	public boolean busy = false;
	/**
	 * Created anew for each start or stop press and dismissed by the task's onPostExecute.
	 * setCancelable(false) keeps the user from leaving it before the task reports back.
	 */
	public ProgressDialog progressDialog = null;
	/**
	 * Maps the stored type keys "http", "https" and "both" to display strings. It stays null until
	 * initializeScreen fills it, and both refreshViews and the type dialog read it, so that call
	 * must come first.
	 */
	public HashMap<String, String> serverTypeLabels = null;

	/**
	 * One listener serves the button, five text views and two switches, and picks its branch by
	 * view id. Each edit branch opens an AlertDialog whose OK handler writes the new value to the
	 * view and to preferences.
	 */
	public View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			AlertDialog.Builder builder;

			// Sampled once per click from the live server. Every edit branch below checks it and
			// refuses the change with a toast while the server is up.
			boolean isWebServerMode = AppLogger.isWebServerRunning();

			switch (view.getId())
			{

				case R.id.button_webserver_startstop:
					if (busy)
					{
						return;
					}

					// Starting and stopping both require at least one hardware config switch to be
					// on. With both off, only a toast is shown and no task runs.
					if (AppPreferences.isWebServerHWConfigPrinter() || AppPreferences.isWebServerHWConfigRFID())
					{
						busy = true;
						progressDialog = new ProgressDialog(context);
						progressDialog.setCancelable(false);

						// The stored started flag, not the live server state, decides the
						// direction. initializeScreen and onPostExecute are what keep that flag in
						// step.
						if (AppPreferences.isServerStarted())
						{
							// stop the server
							progressDialog.setMessage(AppLogger.getString(R.string.webserver_stopping_server_dot));
							progressDialog.show();
							((Button) findViewById(R.id.button_webserver_startstop)).setText(AppLogger.getString(R.string.webserver_stopping_server_dot));
							AppLogger.logInfo("Stopping Web Server");
							// The task reads its direction with Boolean.valueOf, so "false" stops
							// the server and "true" starts it.
							new StartStopServerTask().execute("false");
						}
						else
						{
							// start the server
							progressDialog.setMessage(AppLogger.getString(R.string.webserver_starting_server_dot));
							progressDialog.show();
							((Button) findViewById(R.id.button_webserver_startstop)).setText(AppLogger.getString(R.string.webserver_starting_server_dot));
							AppLogger.logInfo("Starting Web Server");
							new StartStopServerTask().execute("true");
						}
					}
					else
					{
						Toast.makeText(context, context.getResources().getString(R.string.webserver_enablehwconfig), Toast.LENGTH_SHORT).show();
					}
					break;


				case R.id.textView_webserver_printerurl:

					if (isWebServerMode)
					{
						Toast.makeText(context, context.getResources().getString(R.string.webserver_stopservertoupdate), Toast.LENGTH_SHORT).show();
						return;
					}

					builder = new AlertDialog.Builder(context);

					builder.setTitle(R.string.webserver_updateprinterurl);

					// Both the label and the field get this fixed 300-pixel width, so they sit
					// side by side in the horizontal row built below.
					LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp1.setMargins(0, 0, 0, 0);

					LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp2.setMargins(0, 0, 0, 0);

					LinearLayout ll1 = new LinearLayout(WebServerActivity.this.context);
					ll1.setOrientation(LinearLayout.VERTICAL);

					ll1.setPadding(50, 20, 50, 20);

					LinearLayout ll11 = new LinearLayout(WebServerActivity.this.context);
					ll11.setOrientation(LinearLayout.HORIZONTAL);

					TextView tv1 = new TextView(WebServerActivity.this.context);
					tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					tv1.setLayoutParams(lp1);
					tv1.setText(R.string.webserver_printerurl);
					ll11.addView(tv1);

					final EditText input1 = new EditText(WebServerActivity.this.context);
					TextView tv11 = (TextView) findViewById(R.id.textView_webserver_printerurl);
					// The field is prefilled from the text currently on screen rather than read
					// again from preferences.
					input1.setText(tv11.getText().toString());
					input1.setLayoutParams(lp1);
					input1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					input1.setSelectAllOnFocus(true);
					// The length filter stops typing at 15 characters. The truncate call in the OK
					// handler applies the same 15 limit again to the trimmed text.
					input1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
					ll11.addView(input1);

					ll1.addView(ll11, lp2);

					builder.setView(ll1);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String tempValue = input1.getText().toString().trim();
							// Blank or whitespace-only input does not clear the path. It falls
							// back to "printer".
							if (tempValue.equals(""))
							{
								tempValue = "printer";
							}
							tempValue = AppLogger.truncate(tempValue, 15, false);
							((TextView) findViewById(R.id.textView_webserver_printerurl)).setText(tempValue);
                            // refreshViews later reads this back through
                            // AppPreferences.getWebServerPrinterURL.
                            PreferenceWriter.save(POSHardwareManager.appContext, "getWebServerPrinterURL", tempValue);
							AppLogger.logInfo(String.format("Printer URL is updated as \"%s\"", tempValue));
						}
					});

					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

					builder.show();
					break;


				// Mirrors the printer path branch, with "rfid" as the fallback and
				// getWebServerRFIDURL as the preference key.
				case R.id.textView_webserver_rfidurl:

					if (isWebServerMode)
					{
						Toast.makeText(context, context.getResources().getString(R.string.webserver_stopservertoupdate), Toast.LENGTH_SHORT).show();
						return;
					}

					builder = new AlertDialog.Builder(context);

					builder.setTitle(R.string.webserver_updaterfidurl);

					LinearLayout.LayoutParams lpr1 = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
					lpr1.setMargins(0, 0, 0, 0);

					LinearLayout.LayoutParams lpr2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lpr2.setMargins(0, 0, 0, 0);

					LinearLayout llr1 = new LinearLayout(WebServerActivity.this.context);
					llr1.setOrientation(LinearLayout.VERTICAL);

					llr1.setPadding(50, 20, 50, 20);

					LinearLayout llr11 = new LinearLayout(WebServerActivity.this.context);
					llr11.setOrientation(LinearLayout.HORIZONTAL);

					TextView tvr1 = new TextView(WebServerActivity.this.context);
					tvr1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					tvr1.setLayoutParams(lpr1);
					tvr1.setText(R.string.webserver_rfidurl);
					llr11.addView(tvr1);

					final EditText inputr1 = new EditText(WebServerActivity.this.context);
					TextView tvr11 = (TextView) findViewById(R.id.textView_webserver_rfidurl);
					inputr1.setText(tvr11.getText().toString());
					inputr1.setLayoutParams(lpr1);
					inputr1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					inputr1.setSelectAllOnFocus(true);
					inputr1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
					llr11.addView(inputr1);

					llr1.addView(llr11, lpr2);

					builder.setView(llr1);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String tempValue = inputr1.getText().toString().trim();
							if (tempValue.equals(""))
							{
								tempValue = "rfid";
							}
							tempValue = AppLogger.truncate(tempValue, 15, false);
							((TextView) findViewById(R.id.textView_webserver_rfidurl)).setText(tempValue);
                            // Written under the same key name that refreshViews later reads back
                            // through AppPreferences.getWebServerRFIDURL.
                            PreferenceWriter.save(POSHardwareManager.appContext, "getWebServerRFIDURL", tempValue);
							AppLogger.logInfo(String.format("RFID URL is updated as \"%s\"", tempValue));
						}
					});

					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

					builder.show();
					break;


				case R.id.textView_webserver_type:

					if (isWebServerMode)
					{
						Toast.makeText(context, context.getResources().getString(R.string.webserver_stopservertoupdate), Toast.LENGTH_SHORT).show();
						return;
					}

					builder = new AlertDialog.Builder(context);

					builder.setTitle(R.string.webserver_updateservertype);

					// A vertical layout holds a single radio group with three buttons, labelled
					// from serverTypeLabels in the order http, https, both.
					final LinearLayout layout2 = new LinearLayout(WebServerActivity.this.context);
					layout2.setOrientation(LinearLayout.VERTICAL);

					LinearLayout.LayoutParams paramsLayout2a =
							new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					paramsLayout2a.setMargins(40, 20, 40, 0);

					RadioGroup.LayoutParams paramsLayout2b =
							new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					paramsLayout2b.setMargins(30, 20, 0, 0);

					final RadioGroup rgServerType = new RadioGroup(WebServerActivity.this.context);

					final RadioButton rbHttp = new RadioButton(WebServerActivity.this.context);
					rbHttp.setText(serverTypeLabels.get("http"));
					rbHttp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					rgServerType.addView(rbHttp, paramsLayout2b);

					final RadioButton rbHttps = new RadioButton(WebServerActivity.this.context);
					rbHttps.setText(serverTypeLabels.get("https"));
					rbHttps.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					rgServerType.addView(rbHttps, paramsLayout2b);

					final RadioButton rbBoth = new RadioButton(WebServerActivity.this.context);
					rbBoth.setText(serverTypeLabels.get("both"));
					rbBoth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					rgServerType.addView(rbBoth, paramsLayout2b);

					layout2.addView(rgServerType, paramsLayout2a);

					int checkedId;
					// The group is cleared and then the button for the stored type is checked. If
					// the stored value is none of the three keys, the dialog opens with nothing
					// selected.
					rgServerType.clearCheck();
					if (AppPreferences.getWebServerType().equals("http"))
					{
						checkedId = rbHttp.getId();
						rgServerType.check(checkedId);
					}
					else if (AppPreferences.getWebServerType().equals("https"))
					{
						checkedId = rbHttps.getId();
						rgServerType.check(checkedId);
					}
					else if (AppPreferences.getWebServerType().equals("both"))
					{
						checkedId = rbBoth.getId();
						rgServerType.check(checkedId);
					}

					builder.setView(layout2);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// If no button is checked, the stored type is left unchanged, but the
							// log line below is still written.
							if (rbHttp.isChecked())
							{
								((TextView) findViewById(R.id.textView_webserver_type)).setText(serverTypeLabels.get("http"));
								AppPreferences.setWebServerType("http");
							}
							else if (rbHttps.isChecked())
							{
								((TextView) findViewById(R.id.textView_webserver_type)).setText(serverTypeLabels.get("https"));
								AppPreferences.setWebServerType("https");
							}
							else if (rbBoth.isChecked())
							{
								((TextView) findViewById(R.id.textView_webserver_type)).setText(serverTypeLabels.get("both"));
								AppPreferences.setWebServerType("both");
							}
							// The log reads the label back from the stored type. An unknown type
							// has no label and logs as null.
							AppLogger.logInfo(String.format("Server Type is updated as \"%s\"", serverTypeLabels.get(AppPreferences.getWebServerType())));
						}
					});

					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

					builder.show();
					break;


				case R.id.textView_webserver_port:

					if (isWebServerMode)
					{
						Toast.makeText(context, context.getResources().getString(R.string.webserver_stopservertoupdate), Toast.LENGTH_SHORT).show();
						return;
					}

					builder = new AlertDialog.Builder(context);

					builder.setTitle(R.string.webserver_updateport);

					LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp5.setMargins(0, 0, 0, 0);

					LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lp6.setMargins(0, 0, 0, 0);

					LinearLayout ll5 = new LinearLayout(WebServerActivity.this.context);
					ll5.setOrientation(LinearLayout.VERTICAL);

					ll5.setPadding(50, 20, 50, 20);

					LinearLayout ll51 = new LinearLayout(WebServerActivity.this.context);
					ll51.setOrientation(LinearLayout.HORIZONTAL);

					TextView tv5 = new TextView(WebServerActivity.this.context);
					tv5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					tv5.setLayoutParams(lp5);
					tv5.setText(R.string.webserver_portno);
					ll51.addView(tv5);

					final EditText input5 = new EditText(WebServerActivity.this.context);
					// Unlike the path dialogs, the port field is prefilled from preferences, not
					// from the on-screen text.
					input5.setText(AppPreferences.getWebServerPort());
					input5.setLayoutParams(lp5);
					// The number class gives a digits-only keypad, and the four-character filter
					// caps entries at 9999.
					input5.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					input5.setSelectAllOnFocus(true);
					input5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					ll51.addView(input5);

					ll5.addView(ll51, lp6);

					builder.setView(ll5);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String tempPortNo = input5.getText().toString().trim();

							// Empty input is refused with the same toast as a bad port, and the
							// stored port stays as it was.
							if (!tempPortNo.equals(""))
							{
								boolean isNumber = false;
								// parseInt is used only as a number check here and its value is
								// discarded. The port used below comes from AppLogger.toInt.
								try
								{
									@SuppressWarnings("unused")
									int val = Integer.parseInt(tempPortNo);
									isNumber = true;
								}
								catch (NumberFormatException e)
								{
									isNumber = false;
								}

								if (isNumber)
								{
									int port = AppLogger.toInt(tempPortNo, 0);
									// Accepts 1024 to 9999 inclusive, above the ports only the
									// system may bind. The port must also differ from the HTTPS
									// port. The check compares strings, but a four-digit entry
									// with a leading zero is at most 999 and fails the range
									// first, so "08443" style mismatches cannot slip through.
									if (port < 1024 || port > 9999 || tempPortNo.equals(AppPreferences.getWebServerSecurePort()))
									{
										Toast.makeText(context, context.getResources().getString(R.string.webserver_validport), Toast.LENGTH_SHORT).show();
									}
									else
									{
										((TextView) findViewById(R.id.textView_webserver_port)).setText(tempPortNo);
                                        // Example: with the HTTPS port at "8443", entering "8080"
                                        // saves; entering "80" fails the range check, and entering
                                        // "8443" fails the clash check.
                                        PreferenceWriter.save(POSHardwareManager.appContext, "getWebServerPort", tempPortNo);
										AppLogger.logInfo(String.format("HTTP Port is updated as \"%s\"", tempPortNo));
									}
								}
								else
								{
									Toast.makeText(context, context.getResources().getString(R.string.webserver_validport), Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(context, context.getResources().getString(R.string.webserver_validport), Toast.LENGTH_SHORT).show();
							}
						}
					});

					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

					builder.show();
					break;


				// Mirrors the HTTP port branch, but the value is saved under
				// getWebServerSecurePort and is checked against the HTTP port instead.
				case R.id.textView_webserver_secure_port:

					if (isWebServerMode)
					{
						Toast.makeText(context, context.getResources().getString(R.string.webserver_stopservertoupdate), Toast.LENGTH_SHORT).show();
						return;
					}

					builder = new AlertDialog.Builder(context);

					builder.setTitle(R.string.webserver_secure_updateport);

					LinearLayout.LayoutParams lps5 = new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT);
					lps5.setMargins(0, 0, 0, 0);

					LinearLayout.LayoutParams lps6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					lps6.setMargins(0, 0, 0, 0);

					LinearLayout lls5 = new LinearLayout(WebServerActivity.this.context);
					lls5.setOrientation(LinearLayout.VERTICAL);

					lls5.setPadding(50, 20, 50, 20);

					LinearLayout lls51 = new LinearLayout(WebServerActivity.this.context);
					lls51.setOrientation(LinearLayout.HORIZONTAL);

					TextView tvs5 = new TextView(WebServerActivity.this.context);
					tvs5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					tvs5.setLayoutParams(lps5);
					tvs5.setText(R.string.webserver_portno);
					lls51.addView(tvs5);

					final EditText inputs5 = new EditText(WebServerActivity.this.context);
					inputs5.setText(AppPreferences.getWebServerSecurePort());
					inputs5.setLayoutParams(lps5);
					inputs5.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
					inputs5.setSelectAllOnFocus(true);
					inputs5.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
					lls51.addView(inputs5);

					lls5.addView(lls51, lps6);

					builder.setView(lls5);

					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String tempPortNo = inputs5.getText().toString().trim();

							if (!tempPortNo.equals(""))
							{
								boolean isNumber = false;
								try
								{
									@SuppressWarnings("unused")
									int val = Integer.parseInt(tempPortNo);
									isNumber = true;
								}
								catch (NumberFormatException e)
								{
									isNumber = false;
								}

								if (isNumber)
								{
									int port = AppLogger.toInt(tempPortNo, 0);
									// Same 1024 to 9999 range as the HTTP port, and the value must
									// differ from the stored HTTP port. Example: with HTTP at
									// "8080", entering "8080" here is rejected.
									if (port < 1024 || port > 9999 || tempPortNo.equals(AppPreferences.getWebServerPort()))
									{
										Toast.makeText(context, context.getResources().getString(R.string.webserver_validport), Toast.LENGTH_SHORT).show();
									}
									else
									{
										((TextView) findViewById(R.id.textView_webserver_secure_port)).setText(tempPortNo);
                                        PreferenceWriter.save(POSHardwareManager.appContext, "getWebServerSecurePort", tempPortNo);
										AppLogger.logInfo(String.format("HTTPS Port is updated as \"%s\"", tempPortNo));
									}
								}
								else
								{
									Toast.makeText(context, context.getResources().getString(R.string.webserver_validport), Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								Toast.makeText(context, context.getResources().getString(R.string.webserver_validport), Toast.LENGTH_SHORT).show();
							}
						}
					});

					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});

					builder.show();
					break;


				// A Switch flips its checked state before the click is delivered. So while the
				// server runs, the branch puts the switch back to the stored value instead of
				// saving.
				case R.id.switch_serverconfig_printer:
					if (isWebServerMode)
					{
						((Switch) view).setChecked(AppPreferences.isWebServerHWConfigPrinter());
						Toast.makeText(context, context.getResources().getString(R.string.webserver_stopservertoupdate), Toast.LENGTH_SHORT).show();
						return;
					}
					boolean isWebServerPrinterEnabled = ((Switch) view).isChecked();
					// save it in preference manager
					SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(POSHardwareManager.appContext);
					SharedPreferences.Editor defaultsEdit = defaults.edit();
					defaultsEdit.putBoolean("getWebServerHWConfigPrinter", isWebServerPrinterEnabled);
					defaultsEdit.commit();
					AppLogger.logInfo(String.format("Hardware Config Printer is \"%s\"", (AppPreferences.isWebServerHWConfigPrinter() == false) ? "disabled" : "enabled"));
					break;


				// Mirrors the printer switch branch, using the key getWebServerHWConfigRFID.
				case R.id.switch_serverconfig_rfid:
					if (isWebServerMode)
					{
						((Switch) view).setChecked(AppPreferences.isWebServerHWConfigRFID());
						Toast.makeText(context, context.getResources().getString(R.string.webserver_stopservertoupdate), Toast.LENGTH_SHORT).show();
						return;
					}
					boolean isWebServerRFIDEnabled = ((Switch) view).isChecked();
					// save it in preference manager
					SharedPreferences defaultsr = PreferenceManager.getDefaultSharedPreferences(POSHardwareManager.appContext);
					SharedPreferences.Editor defaultsrEdit = defaultsr.edit();
					defaultsrEdit.putBoolean("getWebServerHWConfigRFID", isWebServerRFIDEnabled);
					defaultsrEdit.commit();
					AppLogger.logInfo(String.format("Hardware Config RFID is \"%s\"", (AppPreferences.isWebServerHWConfigRFID() == false) ? "disabled" : "enabled"));
					break;
			}
		}
	};

	/**
	 * The order matters. setContentView must come before any findViewById, serverTypeLabels must
	 * exist before refreshViews reads it, and the listeners are attached only after the views hold
	 * their stored values.
	 */
	public static void initializeScreen(WebServerActivity activity)
	{
		// display the layout on screen
		activity.setContentView( R.layout.activity_webserverconfig);

		// use the toolbar as the action bar
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar_server);
		activity.setSupportActionBar(toolbar);

		// display the up arrow and home icon on the action bar
		if (activity.getSupportActionBar() != null)
		{
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		// Called before the label strings below are fetched through AppLogger.getString.
		AppLogger.initialize();

		// labels shown for each server type
		activity.serverTypeLabels = new HashMap<String, String>();
		activity.serverTypeLabels.put("http", AppLogger.getString(R.string.webserver_http));
		activity.serverTypeLabels.put("https", AppLogger.getString(R.string.webserver_https));
		activity.serverTypeLabels.put("both", AppLogger.getString(R.string.webserver_http_https));

		// keep the started flag in line with the running server
		if (AppLogger.isWebServerRunning())
		{
			// Realigns the flag that decides start or stop with the live server. This covers a
			// server left running, or stopped, since the flag was last written.
			AppPreferences.setServerStarted(true);
		}
		else
		{
			AppPreferences.setServerStarted(false);
		}

		// refresh the screen
		activity.refreshViews();

		// set the click listeners
		activity.findViewById(R.id.button_webserver_startstop).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.textView_webserver_printerurl).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.textView_webserver_rfidurl).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.textView_webserver_type).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.textView_webserver_port).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.textView_webserver_secure_port).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.switch_serverconfig_printer).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.switch_serverconfig_rfid).setOnClickListener(activity.clickListener);

	}

	/**
	 * Does nothing beyond the superclass handling. It adds no result handling of its own.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{

		// call the default actions
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Assigned before super.onCreate runs, so the inherited handler field is already set when
		// the superclass code runs. A message with what equal to 1 builds the screen, and anything
		// else closes it.
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{

				if (msg.what == 1)
				{

					initializeScreen(WebServerActivity.this);

				} // if (msg.what == 1)
				else
				{

					finish();

				} // else

			}

		};


		// call the default actions
		super.onCreate(savedInstanceState);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow enabled in initializeScreen arrives as android.R.id.home and simply closes
		// this screen.
		int id = item.getItemId();

		// respond to menu item selection
		if (id == android.R.id.home)
		{
			finish();
			return true;
		}

		// call the default actions
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads every field and switch from AppPreferences, so any text shown but not saved is
	 * overwritten. A stored type with no label in serverTypeLabels gives a null text, and the type
	 * view shows empty.
	 */
	public void refreshViews()
	{

		// refresh status
		refreshStatus();

		// refresh URL, server type and port information
		((TextView) findViewById(R.id.textView_webserver_printerurl)).setText(AppPreferences.getWebServerPrinterURL());
		((TextView) findViewById(R.id.textView_webserver_rfidurl)).setText(AppPreferences.getWebServerRFIDURL());
		((TextView) findViewById(R.id.textView_webserver_type)).setText(serverTypeLabels.get(AppPreferences.getWebServerType()));
		((TextView) findViewById(R.id.textView_webserver_port)).setText(AppPreferences.getWebServerPort());
		((TextView) findViewById(R.id.textView_webserver_secure_port)).setText(AppPreferences.getWebServerSecurePort());

		// refresh hardware configuration information
		((Switch) findViewById(R.id.switch_serverconfig_printer)).setChecked(AppPreferences.isWebServerHWConfigPrinter());
		((Switch) findViewById(R.id.switch_serverconfig_rfid)).setChecked(AppPreferences.isWebServerHWConfigRFID());

	}

	/**
	 * The button label follows the stored started flag rather than the live server. It reads
	 * "stop" only after a start has succeeded or initializeScreen saw the server running.
	 */
	public void refreshStatus()
	{
		((TextView) findViewById(R.id.webserver_info)).setText(AppLogger.getServerInfo());
		((Button) findViewById(R.id.button_webserver_startstop)).
        setText(getString((AppPreferences.isServerStarted() ? R.string.webserver_stop_server : R.string.webserver_start_server)));
	}

	/**
	 * Runs one start or stop in the background and polls isServerRunning until the server reaches
	 * the target state or the timeout passes. The result is "1" for success, "2" for a timeout and
	 * "0" for an exception.
	 */
	public class StartStopServerTask extends AsyncTask<String, String, String>
	{

		/**
		 * Starts at zero for each new task. A fresh task is created for every press, so the count
		 * is never carried over.
		 */
		public int elapsedMillis = 0;
		public int timeoutMillis = 15000;
		public int pollIntervalMillis = 500;
		public boolean starting = false;

		@Override
		public void onPreExecute()
		{
		}

		@Override
		public String doInBackground(String... params)
		{
			try
			{
				starting = Boolean.valueOf(params[0]);
				if (starting)
				{
					// start the server
					AppLogger.startWebServer();

					// Poll trace: check, sleep 500 ms, add 500. The loop breaks once elapsed
					// exceeds 15000, which happens after the 31st sleep at 15500 ms, so about 31
					// checks over roughly 15.5 seconds.
					while (true)
					{
						// Passing true means that for type "both", the start counts only when both
						// the HTTP and HTTPS servers report started.
						if (isServerRunning(true))
						{
							return "1";
						}
						Thread.sleep(pollIntervalMillis);
						elapsedMillis += pollIntervalMillis;
						if (elapsedMillis > timeoutMillis)
						{
							AppLogger.logWarning("WebServer not able to start server on time");
							// On timeout the server is stopped, so a half-started setup, such as
							// only one side of "both", is not left running.
							AppLogger.stopWebServer();
							break;
						}
					}
					Thread.sleep(pollIntervalMillis);
					// "2" marks a timeout. onPostExecute shows no toast for it and only leaves the
					// started flag false.
					return "2";
				}
				else
				{
					// stop the server
					AppLogger.stopWebServer();

					while (true)
					{
						// Passing false means that for type "both", the stop counts as finished
						// only when neither server still reports started.
						if (!isServerRunning(false))
						{
							return "1";
						}
						Thread.sleep(pollIntervalMillis);
						elapsedMillis += pollIntervalMillis;
						if (elapsedMillis > timeoutMillis)
						{
							AppLogger.logWarning("WebServer not able to stop server on time");
							// Stop is requested a second time after the timeout, and the task then
							// reports "2".
							AppLogger.stopWebServer();
							break;
						}
					}
					Thread.sleep(pollIntervalMillis);
					return "2";
				}
			}
			catch (InterruptedException e)
			{
				// Any failure, including an interrupted sleep, stops the server and returns "0",
				// and onPostExecute turns that into an error toast.
				AppLogger.logError("Exception in AsyncTaskStartStopWebServer", e);
				AppLogger.stopWebServer();
				return "0";
			}
			catch (Exception e)
			{
				AppLogger.logError("Exception in AsyncTaskStartStopWebServer", e);
				AppLogger.stopWebServer();
				return "0";
			}
		}

		@Override
		public void onProgressUpdate(String... values)
		{
		}

		@Override
		public void onPostExecute(String result)
		{

			progressDialog.dismiss();

			// Cleared first and set back to true only after a confirmed start. So a stop, a
			// timeout or an error all leave the flag false, and the button offers "start".
			AppPreferences.setServerStarted(false);
			if ("1".equals(result))
			{
				// On success, a start toasts the server info and a stop toasts the stopped
				// message.
				Toast.makeText(context, starting ? AppLogger.getServerInfo() : context.getResources().getString(R.string.webserver_stopped), Toast.LENGTH_SHORT).show();
				if (starting)
				{
					AppPreferences.setServerStarted(true);
				}
			}
			else if ("0".equals(result))
			{
				Toast.makeText(context, context.getResources().getString(starting ? R.string.webserver_start_error : R.string.webserver_stop_error), Toast.LENGTH_SHORT).show();
			}

			// Releases the start/stop button for the next press. refreshStatus then relabels it
			// from the flag set above.
			WebServerActivity.this.busy = false;
			refreshStatus();
		}

	}

	/**
	 * For types "http" and "https", it returns that one server's started state. For "both",
	 * shouldStartBoth picks AND when waiting for a start and OR when waiting for a stop. For any
	 * other stored type it returns false, so a start waits the full timeout and a stop reports
	 * success on the first check.
	 */
	public boolean isServerRunning(boolean shouldStartBoth)
	{
		if (AppPreferences.getWebServerType().equals("http"))
		{
			return AppPreferences.isWebServerStarted();
		}
		else if (AppPreferences.getWebServerType().equals("https"))
		{
			return AppPreferences.isWebServerSecureStarted();
		}
		else if (AppPreferences.getWebServerType().equals("both"))
		{
			if (shouldStartBoth)
			{
				return (AppPreferences.isWebServerStarted() && AppPreferences.isWebServerSecureStarted());
			}
			else
			{
				return (AppPreferences.isWebServerStarted() || AppPreferences.isWebServerSecureStarted());
			}
		}
		else
		{
			return false;
		}
	}
}
