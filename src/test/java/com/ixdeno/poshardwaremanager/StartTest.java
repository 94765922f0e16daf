/*
 * Checks app start-up through AppHost.launch. With permission granted, it expects the main
 * activity with a nine-entry list and an action bar, plus printer "1", the logo file and the log
 * and report directories. With permission refused, it expects the denied toast and a finishing
 * activity. defaultPrinter polls for the printer because it is stored by a start-up thread rather
 * than before launch returns.
 */
package com.ixdeno.poshardwaremanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import app.paths.StoragePaths;
import app.printer.data.PrinterConfig;
import app.printer.data.PrinterDao;
import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.ui.main.POSHardwareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Waits for the main screen's start-up thread to store printer "1". */
    public static List<PrinterConfig> defaultPrinter() throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about 5 seconds in all. PrinterDao.instance may
        // still be null, and a null query result counts as not stored yet. On timeout it returns
        // null, so the caller's get(0) then fails.
        for (int i = 0; i < 100; i++) {
            if (PrinterDao.instance != null) {
                // Looks the printer up by its id column equal to "1" and reads all PrinterConfig
                // columns.
                List<PrinterConfig> printers = PrinterDao.instance.getPrinterByDBColumn(null, new String[] {"id"},
                        new String[] {"1"}, null, PrinterConfig.columns);
                if (printers != null) return printers;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void launcherReachesMainScreenAndFirstRunWorkIsDone() throws Exception {
        Activity main = AppHost.launch(true);
        assertTrue(main instanceof POSHardwareManager);
        ListView list = main.findViewById(R.id.activity_poshardwaremanager_listview);
        // The main list must hold exactly nine entries.
        assertEquals(9, list.getAdapter().getCount());
        assertNotNull(main.getActionBar());

        List<PrinterConfig> printers = defaultPrinter();
        assertEquals("Open as Image", printers.get(0).name);
        assertEquals("1", printers.get(0).format);
        // A length above zero means the logo file was both created and written.
        assertTrue(new File(StoragePaths.logoFile).length() > 0);
        assertTrue(new File(StoragePaths.logDir).isDirectory());
        assertTrue(new File(StoragePaths.reportDir).isDirectory());
    }

    @Test
    public void refusedPermissionShowsDeniedMessageAndCloses() {
        // false refuses the permission request, so launch returns an activity that should already
        // be closing.
        Activity main = AppHost.launch(false);
        assertEquals(AppLogger.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
