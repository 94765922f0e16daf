/*
 * Foreground service that hosts the web server. Creating it posts an ongoing notification and
 * starts a WebServerThread on a new thread. Destroying it removes the notification and stops both
 * servers on another thread. The servers and the service instance are kept in static fields shared
 * with other code, and stopServerAsync clears the server fields after stopping them.
 */
package com.ixdeno.poshardwaremanager.service;

import app.util.AppLogger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import app.hardware.WebServerThread;
import app.webserver.HttpServer;
import app.webserver.HttpsServer;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;
import com.ixdeno.poshardwaremanager.ui.webserver.WebServerActivity;

import java.io.IOException;
import java.io.InputStream;

/**
 * Android Service Class - It's used to run POSHardwareManager service in the background as a daemon service
 */

public class WebServerService extends Service {

    /**
     * Both references may be null; the stop routine checks each one before stopping it and then
     * sets both back to null.
     */
    public static HttpServer webServer;
    public static HttpsServer secureServer;
    /**
     * Set to this instance in onCreate.
     */
    public static Context serviceContext;

    public WebServerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. Recreation calls
        // onCreate again, which starts a fresh server thread.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        AppLogger.logDebug("WebServerService onCreate");
        super.onCreate();
        serviceContext = this;
        // The notification is posted first, so the service is already in the foreground before the
        // server thread begins work.
        startForegroundNotification();
        // The server runs on its own thread because onCreate runs on the main thread and must
        // return without blocking on network work.
        WebServerThread serverThread = new WebServerThread(this);
        Thread webServerThreadRunner = new Thread(serverThread);
        webServerThreadRunner.start();
        AppLogger.logDebug("WebServerService onCreate finished");
    }

    @Override
    public void onDestroy() {
        AppLogger.logDebug("WebServerService onDestroy");
        // The notification is removed before stopping starts. Stopping is asynchronous, so the
        // servers may still be shutting down after onDestroy returns.
        removeForegroundNotification();
        stopServerAsync();
        super.onDestroy();
        AppLogger.logDebug("WebServerService onDestroy finished");
    }


    /**
     * Stops the servers on a separate thread that prepares its own Looper
     */
    public void stopServerAsync() {
        // Stopping Server in a New Thread
        Runnable stopRunner = new Runnable() {
            @Override
            public void run() {
                try {
                    // Gives this worker thread a Looper. Each call makes a new thread, so prepare
                    // is never called twice on the same thread.
                    Looper.prepare();
                    // Either server may never have been started; each is checked on its own.
                    if(webServer!=null) {
                        webServer.stopServer();
                    }
                    if(secureServer!=null) {
                        secureServer.stopServer();
                    }
                    // If a stopServer call throws, control jumps to the catch block, and these
                    // fields keep their values.
                    webServer = null;
                    secureServer = null;
                    // Nothing else runs on this looper: it ends once what is queued has run
                    Looper.myLooper().quitSafely();
                    Looper.loop();
                } catch (Exception e) {
                    // Failures are only logged. Nothing is rethrown, and the thread ends.
                    AppLogger.logError("Exception while stopping server in thread:", e);
                }
            }
        };
        Thread stopServerRunner = new Thread(stopRunner);
        // The thread is not joined, so the caller does not wait for the servers to stop.
        stopServerRunner.start();
    }

    /**
     * Builds an ongoing notification on channel "100001" and promotes the service to the
     * foreground with it. Tapping it opens WebServerActivity in a fresh task whose back stack
     * leads to the main screen.
     */
    public void startForegroundNotification() {
        // Build Standard Foreground Notification
        String contentTitle = AppLogger.getString(R.string.app_name);
        String contentText = AppLogger.getString(R.string.webserver_running_static);
        // On API 26 and later, the notification shows only if a channel with this id exists; that
        // channel is created below, before startForeground.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(POSHardwareManager.appContext, "100001");
        // Web Server Activity Notification Intent
        Intent notificationIntent = new Intent(POSHardwareManager.appContext, WebServerActivity.class);
        // With these flags an existing instance at the top is reused instead of stacking a
        // duplicate.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Back Button Intent / Goto Main Activity
        Intent menuGotoMainIntent = new Intent(POSHardwareManager.appContext, com.ixdeno.poshardwaremanager.ui.main.POSHardwareManager.class);
        menuGotoMainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Back stack: main activity, parents of the web server activity, then the web server activity
        TaskStackBuilder taskStack = TaskStackBuilder.create(this);
        // Added first, so the main activity becomes the root of the rebuilt task.
        taskStack.mIntents.add(menuGotoMainIntent);
        ComponentName component = notificationIntent.getComponent();
        if (component == null) {
            // An explicit intent already carries its component; resolveActivity is a fallback, and
            // if neither yields one, addParentStack is skipped.
            component = notificationIntent.resolveActivity(taskStack.mSourceContext.getPackageManager());
        }
        if (component != null) {
            // Adds intents for each parent activity declared for this component in the manifest.
            taskStack.addParentStack(component);
        }
        // Added last, so the web server screen is on top when the notification is tapped.
        taskStack.mIntents.add(notificationIntent);
        if (taskStack.mIntents.isEmpty()) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = taskStack.mIntents.toArray(new Intent[taskStack.mIntents.size()]);
        // The first intent is copied before flags are added, so menuGotoMainIntent is not changed.
        // NEW_TASK is needed to start from a non-activity context, CLEAR_TASK removes the old task
        // contents, and TASK_ON_HOME puts the home screen behind the task.
        intents[0] = new Intent(intents[0]).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // With request code 0 and FLAG_UPDATE_CURRENT, building this again updates the existing
        // pending intent instead of creating a second one.
        notificationBuilder.setContentIntent(PendingIntent.getActivities(taskStack.mSourceContext, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT, null));
        notificationBuilder.setSmallIcon(R.drawable.img_notification_white);
        notificationBuilder.setColor(getResources().getColor(R.color.colorPrimary));
        Bitmap largeIcon = null;
        // Try-with-resources closes the stream. decodeStream returns null for data it cannot
        // decode, which skips scaling and leaves no large icon.
        try (InputStream iconStream = getResources().openRawResource(R.raw.img_notification)) {
            largeIcon = BitmapFactory.decodeStream(iconStream);
        } catch (IOException e) {
            AppLogger.logError("Exception while closing the notification icon:", e);
        }
        // Scale the large icon down to the compat maximum size on older API levels
        if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            Resources resources = notificationBuilder.mContext.getResources();
            int maxWidth = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_width);
            int maxHeight = resources.getDimensionPixelSize(androidx.core.R.dimen.compat_notification_large_icon_max_height);
            if (largeIcon.getWidth() > maxWidth || largeIcon.getHeight() > maxHeight) {
                // The smaller ratio keeps the aspect ratio and fits both limits. For example, a
                // 256x128 icon with 64x64 limits gives min(0.25, 0.5) = 0.25, so the result is
                // 64x32. Math.max(1, ...) prevents division by zero.
                double scale = Math.min((double) maxWidth / Math.max(1, largeIcon.getWidth()),
                        (double) maxHeight / Math.max(1, largeIcon.getHeight()));
                int scaledWidth = (int) Math.ceil(largeIcon.getWidth() * scale);
                int scaledHeight = (int) Math.ceil(largeIcon.getHeight() * scale);
                largeIcon = Bitmap.createScaledBitmap(largeIcon, scaledWidth, scaledHeight, true);
            }
        }
        notificationBuilder.mLargeIcon = largeIcon;
        notificationBuilder.setContentTitle(contentTitle);
        notificationBuilder.setContentText(contentText);
        // Priority applies below API 26; from then on the channel importance set below governs.
        notificationBuilder.mPriority = Notification.PRIORITY_MAX;
        // An ongoing notification cannot be swiped away by the user.
        notificationBuilder.setOngoing(true);
        NotificationManager notificationManager = (NotificationManager) POSHardwareManager.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // API Level Wise Notification Channel Creation incase of defaults
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, so
            // calling this on every start is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "100001",
                    AppLogger.getString(R.string.webserver_bg_noti_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id must be nonzero. stopForeground in removeForegroundNotification ends the
        // foreground state that begins here.
        startForeground(1, notificationBuilder.build());
    }

    public void removeForegroundNotification() {
        // Passing true also removes the notification, not only the foreground state.
        stopForeground(true);
    }
}
