package com.ixdeno.poshardwaremanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.ixdeno.permissionhandler.screen.RequestRuntimePermissionActivity;
import com.ixdeno.poshardwaremanager.ui.main.POSHardwareManagerSplash;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host's part of a phone under Robolectric: it launches activities as the launcher and the
 * system would, answers permission requests as a user would, and follows started activities.
 */
public class AppHost {

    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET};

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Threads of earlier tests, which a new process would not have. */
    private static java.util.Set<Thread> earlierThreads = java.util.Collections.emptySet();

    /** Clears what a new process would not hold: the app's static state of an earlier test. */
    public static void newProcess() {
        earlierThreads = new java.util.HashSet<>(Thread.getAllStackTraces().keySet());
        stopServers();
        app.printer.data.PrinterDao.instance = null;
        app.printer.data.PrinterDbHelper.sharedHelper = null;
        app.printer.report.ReportPrinter.isPrinting = false;
        app.webserver.WebResponses.lastData = "";
        app.webserver.RfidWebSocket.openSockets.clear();
        app.hardware.BluetoothSocketManager.sockets.clear();
        app.hardware.BluetoothManager.instance = null;
    }

    /** Stops the servers that a test left running. */
    public static void stopServers() {
        if (com.ixdeno.poshardwaremanager.service.WebServerService.webServer != null) {
            com.ixdeno.poshardwaremanager.service.WebServerService.webServer.stopServer();
        }
        if (com.ixdeno.poshardwaremanager.service.WebServerService.secureServer != null) {
            com.ixdeno.poshardwaremanager.service.WebServerService.secureServer.stopServer();
        }
        com.ixdeno.poshardwaremanager.service.WebServerService.webServer = null;
        com.ixdeno.poshardwaremanager.service.WebServerService.secureServer = null;
    }

    /** Starts the app from its launcher activity and follows it to the main screen. */
    public static Activity launch(boolean grant) {
        newProcess();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity splash = Robolectric.buildActivity(POSHardwareManagerSplash.class).setup().get();
        return follow(splash, grant);
    }

    /** Starts the activity the given one started, answering a permission request on the way. */
    public static Activity follow(Activity from, boolean grant) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next, grant);
    }

    /** Starts the activity of the intent; where it asks for permissions, the user answers. */
    public static Activity start(Intent intent, boolean grant) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        Intent request = shadowOf(activity).peekNextStartedActivity();
        if (request != null && request.getComponent().getClassName().equals(RequestRuntimePermissionActivity.class.getName())) {
            shadowOf(activity).getNextStartedActivity();
            answerPermissions(request, grant);
        }
        idle();
        return activity;
    }

    private static void answerPermissions(Intent request, boolean grant) {
        RequestRuntimePermissionActivity screen = Robolectric.buildActivity(RequestRuntimePermissionActivity.class, request).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission() == null ? new String[0]
                : shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(screen).getNextStartedActivity();
        int[] results = new int[asked.length];
        if (grant) {
            shadowOf(app()).grantPermissions(asked);
        } else {
            java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        screen.onRequestPermissionsResult(RequestRuntimePermissionActivity.REQUEST_CODE, asked, results);
        idle();
    }

    /** Taps the main screen's list row at the position and follows the screen it opens. */
    public static Activity openEntry(Activity main, int position) {
        android.widget.ListView list = main.findViewById(R.id.activity_poshardwaremanager_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return follow(main, true);
    }

    /** Polls the condition on this thread, running main-looper work, for up to 20 seconds. */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /** Lets time pass until no thread runs code of the class or of the classes inside it. */
    public static void awaitThreadsEnd(Class<?> owner) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            return Thread.getAllStackTraces().entrySet().stream().filter(thread -> !earlierThreads.contains(thread.getKey()))
                    .noneMatch(thread -> java.util.Arrays.stream(thread.getValue())
                            .anyMatch(frame -> frame.getClassName().startsWith(owner.getName())));
        });
    }

    /** Creates the service that the app asked the system to start, as the system would. */
    public static org.robolectric.android.controller.ServiceController<com.ixdeno.poshardwaremanager.service.WebServerService> startRequestedService() {
        await(() -> shadowOf(app()).peekNextStartedService() != null);
        Intent intent = shadowOf(app()).getNextStartedService();
        return Robolectric.buildService(com.ixdeno.poshardwaremanager.service.WebServerService.class, intent).create().startCommand(0, 1);
    }

    /** The views of the type under the root, in layout order. */
    public static <T extends android.view.View> java.util.List<T> views(android.view.View root, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((android.view.ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The dialog shown last: types the texts into its fields and presses OK. */
    public static android.app.AlertDialog answerDialog(String... texts) {
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        java.util.List<android.widget.EditText> fields = views(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
