/*
 * Runs the app's main screen: once the parent's handler gets a message with what 1, initView
 * builds the menu list, starts a StartupThread and sets the server-status animation.
 * onCreateOptionsMenu creates the toolbar refresh icon, and startRefreshAnimation spins it while
 * AppPreferences reports the server as started. The options menu opens settings or today's log
 * file. initReportSettings makes sure a default report printer entry exists, and initializeFolders
 * creates the storage folders and copies bundled images that are missing. refreshIcon is the state
 * these methods share: it stays null until the options menu creates it.
 */
package com.ixdeno.poshardwaremanager.ui.main;

import app.util.AppLogger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.paths.StoragePaths;
import app.printer.defaults.AppPreferences;
import app.printer.data.PrinterConfig;
import app.printer.data.PrinterDao;
import app.ui.list.ListItem;
import app.ui.list.MainListAdapter;
import ui.main.CopyrightClickListener;
import ui.main.MenuItemClickListener;
import ui.main.PermissionRequestActivity;
import ui.main.StartupThread;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.ui.menu.Settings;
import com.ixdeno.poshardwaremanager.ui.menu.ShowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class POSHardwareManager extends PermissionRequestActivity {
	/**
	 * Replaced with a new list in initView, and the adapter is then built from that list.
	 */
	public ArrayList<ListItem> menuItems = new ArrayList<>();
	public MainListAdapter menuAdapter = null;
	public ListView listView = null;
	/**
	 * Null until onCreateOptionsMenu finds an action view for the status item; until then
	 * startRefreshAnimation skips the animation.
	 */
	public ImageView refreshIcon = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate so it exists when the parent's onCreate runs; what 1
		// builds the screen and any other value finishes the activity.
		handler = (new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					initView(POSHardwareManager.this);
				else
					finish();
			}

		});

		super.onCreate(savedInstanceState);

	}

	public static void initView(POSHardwareManager activity) {
		activity.setContentView(R.layout.activity_poshardwaremanager);
		activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.activity_poshardwaremanager_toolbar));

		if (activity.getSupportActionBar() != null) {
			// Configure the action bar
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		
		// Start refresh Animation
		activity.startRefreshAnimation();

		// Started before the list is built and runs on its own thread, in parallel with the setup
		// below.
		new Thread(new StartupThread(activity)).start();

		activity.listView = (ListView) activity.findViewById(R.id.activity_poshardwaremanager_listview);

		activity.menuItems = new ArrayList<ListItem>();

		// The three entries with first argument true and a null subtitle carry ids 1001 to 1003;
		// each is followed by entries with ids counting up from 2001, in display order: config,
		// hardware, then how-to.
		activity.menuItems.add(new ListItem(true, "1001", activity.getResources().getString(R.string.config_caps), null, false));
		activity.menuItems.add(new ListItem(false, "2001", activity.getResources().getString(R.string.webserver), activity.getResources().getString(R.string.webserver_prop), true));	
		activity.menuItems.add(new ListItem(false, "2002", activity.getResources().getString(R.string.report), activity.getResources().getString(R.string.report_config), false));
		activity.menuItems.add(new ListItem(true, "1002", activity.getResources().getString(R.string.hardware_caps), null, false));
		activity.menuItems.add(new ListItem(false, "2003", activity.getResources().getString(R.string.printer), activity.getResources().getString(R.string.printer_prop), true));
		activity.menuItems.add(new ListItem(false, "2004", activity.getResources().getString(R.string.rfid), activity.getResources().getString(R.string.rfid_prop), false));
		activity.menuItems.add(new ListItem(true, "1003", activity.getResources().getString(R.string.howto_caps), null, false));
		activity.menuItems.add(new ListItem(false, "2005", activity.getResources().getString(R.string.howto_setup), activity.getResources().getString(R.string.howto_setup_subtitle), true));
		activity.menuItems.add(new ListItem(false, "2006", activity.getResources().getString(R.string.howto_test), activity.getResources().getString(R.string.howto_test_subtitle), false));
			

		activity.menuAdapter = new MainListAdapter(activity, activity.menuItems);
		activity.listView.setAdapter(activity.menuAdapter);
		activity.listView.setOnItemClickListener(new MenuItemClickListener(activity));

		((TextView) activity.findViewById(R.id.textview_mainactivity_copyright)).setOnClickListener(new CopyrightClickListener(activity));

		
	}

	/**
	 * Makes sure a default report target exists. If checkPrinterExist(null, null, "0") is false,
	 * it adds the "Open as Image" printer "1" as the default.
	 */
	public static void initReportSettings(POSHardwareManager activity) {
		Context context = activity.getApplicationContext();			
		// Created on first use with the application context rather than the activity.
		if (PrinterDao.instance == null) {
			PrinterDao.instance = new PrinterDao(context);
		}

		// When nothing matches checkPrinterExist(null, null, "0"), one entry with id "1", format
		// "1" and isDefault true is added, with no IP address, port or USB device.
		boolean check = PrinterDao.instance.checkPrinterExist(null, null, "0");
		 if(!check) {
				PrinterConfig printerConfig = new PrinterConfig();
				printerConfig.id = "1";
				printerConfig.format = "1";
				printerConfig.name = "Open as Image";
				printerConfig.desc = "Report will be opened as Image";
				printerConfig.ipAddress = null;
				printerConfig.portNo = null;
				printerConfig.usbDevice = null;
				printerConfig.isDefault = true;
				PrinterDao.instance.addPrinter(printerConfig);
			}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Request code 2001 reapplies the icon state after that child screen closes, so the icon
		// follows AppPreferences.isServerStarted() again.
		case 2001:
			startRefreshAnimation();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_poshardwaremanager, menu);
		LinearLayout menuRoot = (LinearLayout) menu.findItem(R.id.menu_activity_server_running_status).getActionView();
        // With no action view there is no refresh icon, and startRefreshAnimation then only calls
        // AppLogger.initialize().
        if(menuRoot != null) {
	        ImageView refreshIcon = new ImageView(context);
	        refreshIcon.setImageResource(R.drawable.img_refresh_toolbaricon);
	        // Kept in the field so later calls to startRefreshAnimation, such as the one after
	        // request 2001, can animate it.
	        this.refreshIcon = refreshIcon;
	        refreshIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Toast.makeText(POSHardwareManager.this.getApplicationContext(), AppLogger.getServerInfo(), Toast.LENGTH_LONG).show();
				}
			});
	        // LinearLayout.LayoutParams takes raw pixels, so the icon is 75 by 75 pixels on every
	        // screen density; the call after it starts spinning at once if the server is already
	        // started.
	        menuRoot.addView(refreshIcon, new LinearLayout.LayoutParams(75, 75));
	        startRefreshAnimation();
        }
		return true;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_activity_settings:
				startActivityForResult(new Intent(context, Settings.class), 3001);
				return true;
			case R.id.menu_activity_showlogs:
				try {
					if (AppLogger.isStorageAvailable()) {
						File fileDir = new File(StoragePaths.logDir);
						File initLog = null;
						if (fileDir.exists()) {
						    // Only today's log is looked up: its name is today's date in
						    // StoragePaths.fileDateFormat plus ".log", so older logs are never
						    // opened from here.
						    File file = new File(fileDir, StoragePaths.fileDateFormat.format(new Date()) + ".log");
						    if(file.exists()) {
						    	initLog = file;
						    }
						}
						    
						// A missing log folder or a missing file for today both lead to the
						// no-logs toast; without storage nothing is shown at all.
						if (initLog == null) {
                            Toast.makeText(context, context.getResources().getString(R.string.menu_showlogs_nologs), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(context, ShowLog.class);
                            intent.putExtra("logFilePath", initLog.getAbsolutePath());
                            startActivityForResult(intent, 3002);
                        }
					}
				} catch (Exception e) {
					Toast.makeText(context, context.getResources().getString(R.string.menu_showlogs_nologs), Toast.LENGTH_SHORT).show();
					AppLogger.logError( "Exception while deleting logs:", e);
				}
				// The log item is reported as handled in every case, with or without storage.
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Creates each storage folder that is missing, then copies the bundled images where their
	 * files are absent. The steps run in order, and the first exception ends the method with a log
	 * line, so every later folder or copy is skipped.
	 */
	public final void initializeFolders() {
		try{
			File file = new File(StoragePaths.logoFile);
			if(!file.exists()){
				// Only the parent folder of logoFile is made here; the file itself is written at
				// the end from image/ob.png.
				file.getParentFile().mkdirs();
			}
			
			
			File absoluteFile = new File(StoragePaths.externalDir);
			if(!absoluteFile.exists()){
				// For externalDir only the parent is created, while each directory after it is
				// created itself.
				absoluteFile.getParentFile().mkdirs();
			}
			
			absoluteFile = new File(StoragePaths.reportDir);
			if(!absoluteFile.exists())
				absoluteFile.mkdirs();
			
			absoluteFile = new File(StoragePaths.sampleReportDir);
			if(!absoluteFile.exists())
				absoluteFile.mkdirs();
			
			absoluteFile = new File(StoragePaths.logDir);
			if(!absoluteFile.exists())
				absoluteFile.mkdirs();

			absoluteFile = new File(StoragePaths.certificateDir);
			if(!absoluteFile.exists())
				absoluteFile.mkdirs();
			
			absoluteFile = new File(StoragePaths.logoDir);
			if(!absoluteFile.exists())
				absoluteFile.mkdirs();
			
			// Images are copied only when the target is absent, so an existing file is never
			// overwritten.
			absoluteFile = new File(StoragePaths.fbImagePath);
			if(!absoluteFile.exists()){
				final byte[] buffer = new byte[4 * 1024];
				try (InputStream imageStream = getApplicationContext().getAssets().open("image/fb.png");
				     FileOutputStream fos = new FileOutputStream(absoluteFile)) {
			    int countBytes;
			    // The loop stops when read returns -1; a read of zero bytes writes nothing and
			    // loops again.
			    while ((countBytes = imageStream.read(buffer, 0, buffer.length)) >= 0) {
			        fos.write(buffer, 0, countBytes);
			    }
			    fos.flush();
				}
			}
			
			absoluteFile = new File(StoragePaths.obImagePath);
			if(!absoluteFile.exists()){
				final byte[] buffer = new byte[4 * 1024];
				try (InputStream imageStream = getApplicationContext().getAssets().open("image/ob.png");
				     FileOutputStream fos = new FileOutputStream(absoluteFile)) {
			    int countBytes;
			    while ((countBytes = imageStream.read(buffer, 0, buffer.length)) >= 0) {
			        fos.write(buffer, 0, countBytes);
			    }
			    fos.flush();
				}
			}
			
			// logoFile gets a copy of the same ob.png asset when it does not exist yet.
			file = new File(StoragePaths.logoFile);
			if(!file.exists()){
				file.getParentFile().mkdirs();
			}
			
			if(!file.exists()){
				final byte[] buffer = new byte[4 * 1024];
				InputStream imageStream = getApplicationContext().getAssets().open("image/ob.png");
			    int countBytes;
			    FileOutputStream fos = new FileOutputStream(file);
			    while ((countBytes = imageStream.read(buffer, 0, buffer.length)) >= 0) {
			        fos.write(buffer, 0, countBytes);
			    }
			    fos.flush();
			    fos.close();
			    imageStream.close();
			}
			
		} catch(Exception e) {
			AppLogger.logError( "Exception in initializeFolders:", e);
		}
			
		
		
	}

	/**
	 * Spins the toolbar icon forever while the server is started and stops it otherwise.
	 * AppLogger.initialize() is called every time, even before the icon exists.
	 */
	public final void startRefreshAnimation() {
		AppLogger.initialize();
		if (refreshIcon != null) {
			if(AppPreferences.isServerStarted()) {
				Animation refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
				// INFINITE overrides any repeat count set in the rotate_refresh resource, so the
				// icon keeps spinning until clearAnimation is called.
				refreshAnimation.setRepeatCount(Animation.INFINITE);
				refreshIcon.startAnimation(refreshAnimation);
			} else {				
				refreshIcon.clearAnimation();
			}
		}
	}
}
