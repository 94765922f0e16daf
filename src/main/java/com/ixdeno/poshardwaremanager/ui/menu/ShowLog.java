/*
 * Displays the text of one log file whose path arrives in the intent extra logFilePath, and offers
 * to share that file or delete the whole log directory. Once the base class sends a message whose
 * what is 1, setUpViews reads the path into the logFilePath field, which the share action reuses
 * later. Any other message value closes the screen. If no readable file is found, a toast appears
 * and the screen finishes. Deleting asks for confirmation first and closes the screen on success.
 */
package com.ixdeno.poshardwaremanager.ui.menu;

import app.util.AppLogger;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.ixdeno.poshardwaremanager.R;

import app.paths.StoragePaths;
import ui.main.PermissionRequestActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ShowLog extends PermissionRequestActivity {

	/**
	 * Null until setUpViews finds the extra. While it stays null, the share action does nothing.
	 */
	public String logFilePath = null;

	public static void setUpViews(final ShowLog showLog) {
		
		showLog.setContentView(R.layout.activity_showlog);
		
		Toolbar toolbar = (Toolbar) showLog.findViewById(R.id.toolbar_showlog);
		showLog.setSupportActionBar(toolbar);
		if (showLog.getSupportActionBar() != null) {
			showLog.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			showLog.getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		try {
			// Stays null unless the file exists and reading starts, so a null here later means
			// there is nothing to show.
			StringBuilder sb = null;
			File logFile = null;
			
			Bundle bundle = showLog.getIntent().getExtras();
			if (bundle != null) {
				showLog.logFilePath = bundle.getString("logFilePath");
			}
			if (showLog.logFilePath != null) {
				logFile = new File(showLog.logFilePath);
				// A missing extra, a missing file or a directory path each leave sb null, which
				// leads to the toast and finish below.
				if (logFile.exists() && logFile.isFile()) {
					showLog.setTitle("Log - " + logFile.getName());
					// try-with-resources closes the reader even when a read fails.
					try (BufferedReader reader = new BufferedReader(new FileReader(logFile))) {
						sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							// readLine strips line endings, so each line gets '\n' back. A file
							// holding the lines a and b becomes "a\nb\n".
							sb.append(line).append('\n');
						}
					} catch (IOException ioe) {
						// An error partway through leaves sb holding the lines read so far, and
						// those are still shown.
						AppLogger.logError("Exception while reading log:", ioe);
					}
				}
			}
			// An empty file gives an empty but non-null builder, so the screen shows a blank view
			// instead of the toast.
			if (sb != null) {
				((TextView) showLog.findViewById(R.id.textview_showlog_content)).setText(sb.toString());
			} else {
				Toast.makeText(showLog, showLog.getResources().getString(R.string.menu_showlogs_nologs),
						Toast.LENGTH_SHORT).show();
				showLog.finish();
			}
		} catch (Exception e) {
			AppLogger.logError("Exception while showing sample report:", e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it exists while the base class's onCreate runs. A what of 1
		// builds the views, and any other value closes the screen.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					setUpViews(ShowLog.this);
				} else {
					finish();
				}
			}
		};
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_activity_showlog, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			// Re-checks the file when the item is tapped, so a file removed since loading makes
			// the item do nothing.
			case R.id.menu_activity_sharelogs:
				File logFile = null;
				if (logFilePath != null) {
					logFile = new File(logFilePath);
				}
				if (logFile == null || !(logFile.exists() && logFile.isFile())) {
					return true;
				}
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Passes the file as a file Uri with a wildcard text type, and lets the user pick
				// the target app from a chooser.
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
				sendIntent.setType("text/*");
				startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.share)));
				
				return true;
				
			case R.id.menu_activity_deletelogs:
				(new AlertDialog.Builder(context)).setTitle(AppLogger.getString(R.string.menu_deletelogs))
						.setMessage(AppLogger.getString(R.string.menu_deletelogs_ask))
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									// When AppLogger reports storage unavailable, nothing is
									// deleted and the error toast shows.
									if (AppLogger.isStorageAvailable()) {
										File logsDir = new File(StoragePaths.logDir);
										// Only a failed delete of an existing directory counts as
										// an error. When the log directory is missing, the success
										// toast still shows and the screen closes.
										if (logsDir.isDirectory() && logsDir.exists() && !AppLogger.deleteDirectory(logsDir)) {
											Toast.makeText(context,
													context.getResources().getString(R.string.menu_deletelogs_error),
													Toast.LENGTH_SHORT).show();
										} else {
											Toast.makeText(context,
													context.getResources().getString(R.string.menu_deletelogs_success),
													Toast.LENGTH_SHORT).show();
											finish();
										}
									} else {
										Toast.makeText(context,
												context.getResources().getString(R.string.menu_deletelogs_error),
												Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									// Any exception from the check or the delete shows the same
									// error toast and is also logged.
									Toast.makeText(context,
											context.getResources().getString(R.string.menu_deletelogs_error),
											Toast.LENGTH_SHORT).show();
									AppLogger.logError("Exception while deleting logs:", e);
								}
							}
						}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Dismisses the dialog without touching the logs.
								dialog.cancel();
							}
						}).show();
				return true;
		}
		return super.onOptionsItemSelected(item);
	};

}
