/*
 * Turns the permission outcome into the next step for PermissionRequestActivity. If every item has
 * status 0, empty message 1 goes to the activity's handler. Otherwise a denial toast is shown and
 * the activity finishes. An empty result list counts as granted.
 */
package ui.main;

import android.widget.Toast;

import app.util.AppLogger;

import app.permission.PermissionCallback;
import app.permission.model.PermissionItem;
import app.permission.model.PermissionList;

import com.ixdeno.poshardwaremanager.R;

public class PermissionResultListener implements PermissionCallback {

    public final PermissionRequestActivity activity;

    public PermissionResultListener(PermissionRequestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handlePermissionResult(PermissionList results) {
        boolean isGranted = true;
        for (PermissionItem item : results.items) {
            if (item.status != 0) {
                isGranted = false;
                break;
            }
        }
        if (isGranted) {
            activity.handler.sendEmptyMessage(1);
        } else {
            Toast.makeText(activity.context,AppLogger.getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
            activity.finish();
        }
    }
}
