package com.ixdeno.poshardwaremanager.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.webkit.MimeTypeMap;
import android.widget.Switch;
import android.widget.TextView;

import app.paths.StoragePaths;
import app.printer.defaults.AppPreferences;
import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.AppHost;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.StartTest;
import com.ixdeno.poshardwaremanager.ui.howto.HowToSetup;
import com.ixdeno.poshardwaremanager.ui.main.POSHardwareManager;
import com.ixdeno.poshardwaremanager.ui.report.SampleReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static File todaysLog() {
        // The name is the current date in StoragePaths.fileDateFormat followed by ".log".
        return new File(StoragePaths.logDir, StoragePaths.fileDateFormat.format(new Date()) + ".log");
    }

    private static Activity openFromMenu(Activity screen, int item) {
        // Selects the item on the given screen, then follows and returns the activity that
        // selection started.
        screen.onOptionsItemSelected(new RoboMenuItem(item));
        return AppHost.follow(screen, true);
    }

    @Test
    public void settingsSwitchesStoreAndShowTheirValues() throws Exception {
        Activity main = AppHost.launch(true);
        Settings settings = (Settings) openFromMenu(main, R.id.menu_activity_settings);
        Switch debug = settings.findViewById(R.id.switch_enabledebug_logs);
        Switch autoStart = settings.findViewById(R.id.switch_autostartserveronboot);
        // Both switches start checked after launch, and one click each must update the preferences
        // at once, with no save step.
        assertTrue(debug.isChecked());
        assertTrue(autoStart.isChecked());

        debug.performClick();
        autoStart.performClick();
        assertFalse(AppPreferences.isEnableDebugLog());
        assertFalse(AppPreferences.isAutoStartServer());
        // File.length gives 0 when the file is missing, so this before/after byte count also holds
        // if nothing was logged today.
        long before = todaysLog().length();
        AppLogger.logDebug("not written while debug logs are off");
        assertEquals(before, todaysLog().length());

        // A freshly created Settings screen must show the stored values rather than the defaults.
        settings = (Settings) openFromMenu(main, R.id.menu_activity_settings);
        assertFalse(((Switch) settings.findViewById(R.id.switch_enabledebug_logs)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.switch_autostartserveronboot)).isChecked());
    }

    @Test
    public void logsAreShownSharedAndDeleted() throws Exception {
        Activity main = AppHost.launch(true);
        // Adding the default printer logs the "Open as Image" line that the viewer must also show.
        StartTest.defaultPrinter();
        AppLogger.logInfo("a line for the log screen");
        ShowLog log = (ShowLog) openFromMenu(main, R.id.menu_activity_showlogs);
        String shown = ((TextView) log.findViewById(R.id.textview_showlog_content)).getText().toString();
        assertTrue(shown.contains("a line for the log screen"));
        assertTrue(shown.contains("Printer \"Open as Image\" is added"));

        // Sharing wraps an ACTION_SEND in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT and its stream must point at today's log.
        log.onOptionsItemSelected(new RoboMenuItem(R.id.menu_activity_sharelogs));
        Intent chooser = shadowOf(log).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(todaysLog().getAbsolutePath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());

        log.onOptionsItemSelected(new RoboMenuItem(R.id.menu_activity_deletelogs));
        // Accepting the confirmation deletes the whole log directory and closes the viewer.
        AppHost.answerDialog();
        assertEquals(AppLogger.getString(R.string.menu_deletelogs_success), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(StoragePaths.logDir).exists());
        assertTrue(log.isFinishing());

        // With no log directory left, the show-logs item shows a toast instead of opening the
        // viewer.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_activity_showlogs));
        assertEquals(AppLogger.getString(R.string.menu_showlogs_nologs), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyrightAndRfidRowShowTheirMessages() {
        POSHardwareManager main = (POSHardwareManager) AppHost.launch(true);
        main.findViewById(R.id.textview_mainactivity_copyright).performClick();
        assertEquals(AppLogger.getString(R.string.copyright_trademark), ShadowToast.getTextOfLatestToast());
        android.widget.ListView list = main.findViewById(R.id.activity_poshardwaremanager_listview);
        // Per the assertion, the main list's row at position 5 only shows the rfid_view message.
        list.performItemClick(null, 5, 5);
        assertEquals(AppLogger.getString(R.string.rfid_view), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void howToSetupOpensSampleAndDownloadsTheCertificate() throws Exception {
        // Registers the crt extension so a MIME type can be found for the certificate during the
        // download.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("crt", "application/x-x509-ca-cert");
        Activity main = AppHost.launch(true);
        HowToSetup setup = (HowToSetup) AppHost.openEntry(main, 7);
        TextView intro = setup.findViewById(R.id.textview_howto_backoffice_2_printerlang);
        // LinkMovementMethod makes the links in the intro text respond to taps.
        assertTrue(intro.getMovementMethod() instanceof LinkMovementMethod);

        setup.findViewById(R.id.textview_howto_setup_samplereport).performClick();
        assertTrue(AppHost.follow(setup, true) instanceof SampleReport);

        // The download must write the certificate as PEM text under StoragePaths.certificateDir
        // and also hand it to DownloadManager and to the MediaStore Downloads collection.
        setup.findViewById(R.id.textview_howto_setup_downloadcertficate).performClick();
        assertEquals(AppLogger.getString(R.string.howto_app_downloadcertificate_success), ShadowToast.getTextOfLatestToast());
        File cert = new File(StoragePaths.certificateDir, "POS Hardware Manager.crt");
        assertTrue(new String(Files.readAllBytes(cert.toPath())).contains("BEGIN CERTIFICATE"));
        DownloadManager downloads = (DownloadManager) setup.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        // Summing queued and completed requests accepts either state, provided exactly one
        // download was made.
        assertEquals(1, shadowOf(downloads).getRequestCount() + shadowOf(downloads).getCompletedDownloadsCount());
        // The first content-resolver insert must target the external Downloads collection.
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, shadowOf(setup.getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
