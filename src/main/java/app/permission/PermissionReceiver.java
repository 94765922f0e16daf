/*
 * On any received intent, marks the helper's currently granted items with status 0, reports the
 * full list through the helper's callback, then unregisters itself, so each registration handles
 * one broadcast.
 */
package app.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PermissionReceiver extends BroadcastReceiver {

    private final PermissionHelper helper;

    public PermissionReceiver(PermissionHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        helper.setStatus(helper.filterGranted(helper.permissions), 0);
        helper.notifyCallback();
        context.unregisterReceiver(this);
    }
}
