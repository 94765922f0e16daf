/*
 * Asks at startup for storage, Bluetooth admin and network permissions, each paired with a
 * rationale string. On API 23 and above, the permissions not yet granted are passed to a separate
 * request activity. A broadcast receiver registered for that activity's result action carries the
 * outcome back to the helper. When nothing is missing, or on older APIs, clearAndNotify is called
 * directly on the helper, which was built with a PermissionResultListener as its callback. The
 * pause and resume handlers keep an application-wide initialized flag in step with this screen's
 * visibility.
 */
package ui.main;

import androidx.appcompat.app.AppCompatActivity;
import app.util.AppLogger;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import app.permission.PermissionHelper;
import app.permission.PermissionReceiver;
import app.permission.model.PermissionItem;

import com.ixdeno.permissionhandler.screen.RequestRuntimePermissionActivity;
import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestActivity extends AppCompatActivity {

    public Handler handler;

    public Context context;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Both network permissions share one rationale string.
        PermissionItem[] permissions = {
            new PermissionItem(Manifest.permission.WRITE_EXTERNAL_STORAGE, AppLogger.getString(R.string.permission_request_writestorage)),
            new PermissionItem(Manifest.permission.BLUETOOTH_ADMIN, AppLogger.getString(R.string.permission_request_bluetooth)),
            new PermissionItem(Manifest.permission.ACCESS_NETWORK_STATE, AppLogger.getString(R.string.permission_request_network)),
            new PermissionItem(Manifest.permission.INTERNET, AppLogger.getString(R.string.permission_request_network))
        };
        PermissionHelper.RequestParams params = new PermissionHelper.RequestParams(this, permissions);
        params.rationaleEnabled = true;
        params.callback = new PermissionResultListener(this);
        PermissionHelper helper = new PermissionHelper(params, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request only the permissions that are not granted yet.
            List<PermissionItem> missing = new ArrayList<>();
            for (PermissionItem item : helper.permissions) {
                if (!helper.isGranted(item.name)) {
                    missing.add(item);
                }
            }
            // Empty when everything is already granted, in which case the code falls through to
            // clearAndNotify.
            PermissionItem[] missingPermissions = missing.toArray(new PermissionItem[0]);
            if (missingPermissions.length != 0) {
                // Because rationaleEnabled was set to true above, the request activity is told to
                // ignore never ask again.
                boolean ignoreNeverAskAgain = helper.rationaleEnabled;
                Intent intent = new Intent(helper.context, RequestRuntimePermissionActivity.class);
                intent.putExtra("EXTRAS_PERMISSIONS", missingPermissions);
                intent.putExtra("EXTRAS_IGNORE_NEVER_ASK_AGAIN", ignoreNeverAskAgain);
                helper.context.startActivity(intent);
                PermissionReceiver receiver = new PermissionReceiver(helper);
                IntentFilter filter = new IntentFilter();
                filter.addAction("REQUEST_RUNTIME_PERMISSION_ACTION");
                // The receiver is registered after the request activity has been started, and it
                // stays registered when this method returns.
                helper.context.registerReceiver(receiver, filter);
                // Skips clearAndNotify and leaves the result to the registered PermissionReceiver.
                return;
            }
        }
        helper.clearAndNotify();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Set back to true in onResume, so the flag is false while this screen is paused.
        POSHardwareManager.isInitialized = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        POSHardwareManager.isInitialized = true;
    }
}
