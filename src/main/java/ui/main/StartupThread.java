/*
 * Runs the main screen's startup work in order: folder setup, then report settings. An exception
 * from either is logged, and a failure in folder setup skips report settings.
 */
package ui.main;

import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.ui.main.POSHardwareManager;

public class StartupThread implements Runnable {

    public final POSHardwareManager manager;

    public StartupThread(POSHardwareManager manager) {
        this.manager = manager;
    }

    @Override
    public void run()
    {
        try {
            manager.initializeFolders();
            POSHardwareManager.initReportSettings(manager);
        } catch (Exception e) {
            AppLogger.logError("Exception in POSHardwareManager Activity Thread:", e);
        }
    }
}
