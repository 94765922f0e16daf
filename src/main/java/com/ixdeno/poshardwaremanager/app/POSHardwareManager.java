/*
 * Application entry point that keeps the application context in a static field for code that has
 * no Context of its own, and on termination stops the web server and closes all Bluetooth sockets
 * before the framework teardown.
 */
package com.ixdeno.poshardwaremanager.app;

import app.util.AppLogger;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.StrictMode;

import app.hardware.BluetoothSocketManager;

/**
 * Class End Point - Android Application Start, Holds Global Application Context
 */

public class POSHardwareManager extends Application {

    public static boolean isInitialized = false;
    public static Context appContext;

    @Override
    public void onTerminate() {
        AppLogger.logDebug("POSHardwareManager onTerminate");
        AppLogger.stopWebServer();
        BluetoothSocketManager.getInstance().closeAll();
        super.onTerminate();
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, service or receiver is created, so those
        // components can rely on appContext being set.
        appContext = getApplicationContext();
        // An empty builder yields a VM policy with no checks enabled, replacing whatever VM policy
        // was active before.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    @Override
    public void onLowMemory() {
        AppLogger.logDebug("POSHardwareManager onLowMemory");
        super.onLowMemory();

    }
}
