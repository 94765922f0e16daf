/*
 * Shows the setup guide screen and handles two taps: one opens the sample report screen, the other
 * copies the bundled CA certificate into app storage and, on Android 10 and later, also into the
 * shared Downloads collection. onCreate installs the handler before the parent's onCreate runs.
 * initView inflates the layout and attaches one shared click listener to both text views. The
 * value returned by downloadCertificate alone decides which toast and log line the user sees.
 */
package com.ixdeno.poshardwaremanager.ui.howto;

import app.util.AppLogger;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.paths.StoragePaths;
import ui.main.PermissionRequestActivity;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.ui.report.SampleReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class HowToSetup extends PermissionRequestActivity {
	
	
	/**
	 * A single listener serves both tappable text views and branches on the view id; it is a field
	 * so initView can attach the same instance to each of them.
	 */
	public View.OnClickListener							clickListener				= new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i;
									switch (v.getId()) {
									case R.id.textview_howto_setup_samplereport:
										i = new Intent(v.getContext(), SampleReport.class);
										startActivityForResult(i,1001);
										break;
									case R.id.textview_howto_setup_downloadcertficate:
										String message = null;
										// A non-null File means the private copy was written and
										// registered; null covers no storage, no directory, or any
										// exception.
										if (downloadCertificate(v.getContext()) != null) {
											message = AppLogger.getString(R.string.howto_app_downloadcertificate_success);
										} else {
											message = AppLogger.getString(R.string.howto_app_downloadcertificate_error);
										}
										// context is not declared in this class, so the toast uses
										// that inherited field rather than v.getContext().
										Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
										AppLogger.logInfo( message);
									default:
										break;
									}
								}
							};
							

	@Override
	public void onCreate(Bundle savedInstanceState) {
		

		// Assigned before super.onCreate so the handler already exists when the parent's onCreate
		// runs; a message with what 1 builds the screen and any other value closes the activity.
		handler = (new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					initView(HowToSetup.this);
				else
					finish();
			}

		});

		super.onCreate(savedInstanceState);

	}
	

	

	public static void initView(HowToSetup activity) {
		
		activity.setContentView(R.layout.activity_howtosetup);

		activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar_howtosetup));

		if (activity.getSupportActionBar() != null) {
			// Configure the action bar
			activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			activity.getSupportActionBar().setHomeButtonEnabled(true);
		}

		((TextView) activity.findViewById(R.id.textview_howto_backoffice_2_printerlang)).setMovementMethod(LinkMovementMethod.getInstance());
	
		activity.findViewById(R.id.textview_howto_setup_samplereport).setOnClickListener(activity.clickListener);
		activity.findViewById(R.id.textview_howto_setup_downloadcertficate).setOnClickListener(activity.clickListener);
		
	}
	
	
	
	/**
	 * Copies the bundled CA certificate into certificateDir and registers it with DownloadManager.
	 * On Android 10 and later it also writes a copy to the shared Downloads folder through
	 * MediaStore. Returns the file, or null when AppLogger.isStorageAvailable() is false, the
	 * directory can't be made, or any step throws.
	 */
	public final File downloadCertificate(Context context) {
		File certFilePath = null;
		DownloadManager mManager = null;
		try {
			if (AppLogger.isStorageAvailable()) {
				File fileDir = new File(StoragePaths.certificateDir);
				if (!fileDir.exists()) {
					// mkdirs can fail without throwing, so the exists() check below decides
					// whether to go on; if the directory is still missing, control drops to the
					// warning.
					fileDir.mkdirs();
				}
				if(fileDir.exists()){
					
					File file = new File(fileDir,"POS Hardware Manager.crt");
					if(file.exists()){
						file.delete();
					}
					file = new File(fileDir,"POS Hardware Manager.crt");
					byte[] buf = new byte[1024];
					int len = 0;
					// this.context is the activity field, not the parameter. The copy moves up to
					// 1024 bytes at a time until read returns -1, and try-with-resources closes
					// both streams even if a write throws.
					try (InputStream raw = this.context.getResources().openRawResource(R.raw.poshardwaremanager_ca_certificate);
						 OutputStream stream = new FileOutputStream(file)) {
						while ((len = raw.read(buf,0, buf.length)) != -1) {
							stream.write(buf, 0, len);
						}
					}
					certFilePath = file;
					mManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					// Lists the file already written in DownloadManager's completed downloads; the
					// two true flags ask for media scanning and a notification.
					mManager.addCompletedDownload(certFilePath.getName(), certFilePath.getName(), true, AppLogger.getMimeType(Uri.fromFile(certFilePath)), certFilePath.getAbsolutePath(), certFilePath.length(), true);
					// On API 29 and later a second copy goes to MediaStore Downloads under
					// RELATIVE_PATH Downloads, re-read from the raw resource rather than from the
					// file just written.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						OutputStream outputStream = null;
						InputStream inStream = null;
						ContentResolver resolver = context.getContentResolver();
						ContentValues cv = new ContentValues();
						cv.put(MediaStore.Downloads.TITLE, certFilePath.getName());
						cv.put(MediaStore.Downloads.DISPLAY_NAME, certFilePath.getName());
						cv.put(MediaStore.Downloads.MIME_TYPE, AppLogger.getMimeType(Uri.fromFile(certFilePath)));
						cv.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
						outputStream = resolver.openOutputStream(getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv));
						try {
							inStream = this.context.getResources().openRawResource(R.raw.poshardwaremanager_ca_certificate);
							while ((len = inStream.read(buf, 0, buf.length)) != -1) {
								outputStream.write(buf, 0, len);
							}
							outputStream.flush();
						} finally {
							if (inStream != null) {
								inStream.close();
							}
							if (outputStream != null) {
								outputStream.close();
							}
						}
					}
						

					return certFilePath;
				}
			}
			// Reached only when AppLogger.isStorageAvailable() is false or the directory could not be
			// created.
			AppLogger.logWarning("Exception while downloading CACertificate. No Access to directory");
		} catch (Exception e) {
			// Any failure, even after the private copy was written and registered, resets the
			// result to null, so the caller shows the error toast.
			certFilePath = null;
			AppLogger.logError("Exception while downloading CACertificate:",e);
		}

		return certFilePath;
	}

	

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
