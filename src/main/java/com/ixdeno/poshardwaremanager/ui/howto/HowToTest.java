/*
 * Shows the test guide screen with a spinner of sample products, a send button and two links to
 * sample videos. When the web server is running and RFID is enabled in its config, the send button
 * builds a JSON payload from the selected entry and starts a worker thread to send it, posting the
 * result toast back through runOnUiThread. onCreate installs a handler before the parent's
 * onCreate, and a message with what 1 runs initView, which wires the shared click listener and
 * fills the spinner.
 */
package com.ixdeno.poshardwaremanager.ui.howto;

import app.util.AppLogger;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.printer.defaults.AppPreferences;
import ui.howto.HowToFocusListener;
import ui.main.PermissionRequestActivity;
import app.webserver.RfidWebSocket;

import com.ixdeno.poshardwaremanager.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HowToTest extends PermissionRequestActivity {

	/**
	 * Set in initView; the send handler parses the text of its selected entry.
	 */
	public Spinner	upcSpinner = null;
	

	public View.OnClickListener	clickListener	= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent i;
			switch (v.getId()) {
			case R.id.button_testrfid_send:
				try {
				    String message = null;
				    // Checks run in order: first AppLogger.isWebServerRunning(), then whether RFID is
				    // enabled in the web server config. Each failed check shows its own toast and nothing is sent.
				    if(AppLogger.isWebServerRunning()) {
				    	if(AppPreferences.isWebServerHWConfigRFID()){
							// One timestamp serves as both the EPC code and the serial number, and
							// it is repeated in the success toast so the user can match the item.
							final long timestamp = SystemClock.currentThreadTimeMillis();
							final JSONObject data = new JSONObject();
							data.put("obposEpccode", timestamp);
							data.put("obposSerialNumber", timestamp);
							// Entries have the form "GTIN - name": for "00000100294057 - Alpine
							// ski boot", index 1 of split("-") trims to "Alpine ski boot" and
							// index 0 trims to "00000100294057". A name with its own hyphen would
							// be cut at that hyphen.
							data.put("productName", upcSpinner.getSelectedItem().toString().split("-")[1].trim());

							// The outer object pairs the GTIN with the nested data object under
							// dataToSave.
							final JSONObject payload = new JSONObject();
							payload.put("gtin", upcSpinner.getSelectedItem().toString().split("-")[0].trim());
							payload.put("dataToSave", data);

							new Thread(new Runnable() {

								@Override
								public void run() {
									// Looper.prepare gives this worker thread a message queue,
									// which the quitSafely and loop calls below rely on.
									Looper.prepare();
									RfidWebSocket socket = null;
									boolean added = socket.sendData(payload.toString()); 

									// Toasts are shown from the UI thread, so the outcome is
									// posted there; added, timestamp and the spinner text are read
									// inside this runnable.
									runOnUiThread(new Runnable() {
									    @Override
									    public void run() {
									    	if(added) {				    		
									    		Toast.makeText(context, new StringBuilder("Product ").append(upcSpinner.getSelectedItem().toString().split("-")[1].trim()).append(" with Serial Number(").append(timestamp).append(") is added to POS").toString(), Toast.LENGTH_SHORT).show();	
									    	} else {									    		
									    		Toast.makeText(context, new StringBuilder("Product ").append(upcSpinner.getSelectedItem().toString().split("-")[1].trim()).append(" is not added to POS").toString(), Toast.LENGTH_SHORT).show();
									    	}				    		
									    }
									});
									
									// The toast runs on the UI thread: this looper ends once what is queued has run
									Looper.myLooper().quitSafely();
									Looper.loop();
								}    
							}).start();	
				    	} else {
				    		message = AppLogger.getString(R.string.howto_test_rfid_enable);
				    		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				    	}
				    } else {
				    	message = AppLogger.getString(R.string.howto_test_rfid_server_notstarted);
				    	Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				    }
				} catch(Exception e) {
					AppLogger.logError( "Exception while sending data through socket:", e);
				}
				break;
			case R.id.textview_howto_test_report_samplevideo:
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://drive.google.com/open?id=REPORT_SAMPLE_VIDEO_ID"));
				// setPackage limits the view intent to that one package instead of letting the
				// system offer a choice of apps.
				i.setPackage("com.android.chrome");
				startActivity(i);
				break;
			case R.id.textview_howto_test_rfid_samplevideo:
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://drive.google.com/open?id=RFID_SAMPLE_VIDEO_ID"));
				i.setPackage("com.android.chrome");
				startActivity(i);
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		

		handler = (new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					initView(HowToTest.this);
				else
					finish();
			}

		});

		super.onCreate(savedInstanceState);

	}
	

	

	public static void initView(HowToTest activity) {
		activity.setContentView(R.layout.activity_howtotest);
		activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar_howtotest));

		if (activity.getSupportActionBar() != null) {
			// Configure the action bar
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			activity.getSupportActionBar().setHomeButtonEnabled(true);
		}

		activity.findViewById(R.id.textview_howto_test_report_samplevideo).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.textview_howto_test_rfid_samplevideo).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.button_testrfid_send).setOnClickListener(activity.clickListener);

		activity.upcSpinner = (Spinner)activity.findViewById(R.id.spinner_testrfid_upc);
		activity.upcSpinner.setOnFocusChangeListener(new HowToFocusListener(activity));
		
		// Fixed sample products in "GTIN - name" form, which the send handler splits on "-"; the
		// first one is selected once the adapter is set.
		List<String> spinnerArray =  new ArrayList<String>();
		spinnerArray.add("00000100294057 - Alpine ski boot");
		spinnerArray.add("00000001688191 - Basecamp lantern");
		spinnerArray.add("00000001688238 - Base camp duffel 70 L");
		spinnerArray.add("00000100238303 - Waterproof spray tents");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
		        android.R.layout.simple_spinner_item, spinnerArray);

		// The open dropdown uses the platform dropdown row layout, while the closed spinner uses
		// the simple item layout.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		activity.upcSpinner.setAdapter(adapter);
	}


	
	/*
	 * Hides the soft keyboard of the focused view.
	 */
	public static void hideKeyboard(HowToTest activity) {
		// Only when a view has focus:
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS keeps the keyboard up if it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow enabled in initView closes this activity.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
