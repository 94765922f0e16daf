package com.ixdeno.poshardwaremanager.app;

import app.util.AppLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.printer.defaults.AppPreferences;

/**
 * Class Receiver - Used to get broadcasted boot events and start the web server when auto-start is enabled
 */

public class AppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.logDebug("AppReceiver Intent Action : " + intent.getAction());
        // Other actions are only logged; the server starts only after boot with the auto-start
        // preference enabled.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // Handle Auto-Start on Boot
            if (AppPreferences.isAutoStartServer()) {
                AppLogger.logInfo("Starting Web Server on Device Boot");
                AppLogger.startWebServer();
            }
        }
    }
}
