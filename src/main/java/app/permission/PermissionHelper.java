/*
 * Holds the state of one permission request (context, items, callback and rationale flag), copied
 * from a RequestParams, and offers the steps that report results. filterGranted and isGranted ask
 * the platform through ContextCompat. setStatus and clearAndNotify write each item's status field
 * in place. notifyCallback and clearAndNotify hand the same array, wrapped in a PermissionList, to
 * the callback when one is set. The constructor stores the caller's array reference, so status
 * changes are visible to anyone else holding that array.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.permission.model.PermissionItem;
import app.permission.model.PermissionList;

public class PermissionHelper {

    /**
     * Mutable bag of request inputs; the constructor sets only context and permissions, so
     * callback stays null and rationaleEnabled false unless those fields are assigned directly.
     */
    public static class RequestParams {

        public Context context;
        public PermissionItem[] permissions;
        public PermissionCallback callback;
        public boolean rationaleEnabled;

        public RequestParams(Context context, PermissionItem[] permissions) {
            this.context = context;
            this.permissions = permissions;
        }
    }

    public Context context;
    public PermissionItem[] permissions;
    private PermissionCallback callback;
    public boolean rationaleEnabled;

    /**
     * Copies each field value out of requestParams, so reassigning its fields later does not reach
     * this helper, though the permissions array object itself is shared.
     */
    public PermissionHelper(
            RequestParams requestParams,
            PermissionReceiver receiver) {

        this.context = requestParams.context;
        this.callback = requestParams.callback;
        this.permissions = requestParams.permissions;
        this.rationaleEnabled = requestParams.rationaleEnabled;
    }

    /**
     * Builds a new array holding only the items the platform reports as granted for this helper's
     * context, in input order; an empty input gives an empty array. Example: [CAMERA granted,
     * LOCATION denied] yields [CAMERA].
     */
    PermissionItem[] filterGranted(PermissionItem[] permissions) {
        List<PermissionItem> filtered = new ArrayList<>();
        for (PermissionItem permission : permissions) {
            // a permission check result of 0 means granted
            boolean isGranted = ContextCompat.checkSelfPermission(context, permission.name) == PackageManager.PERMISSION_GRANTED;
            if (isGranted) {
                filtered.add(permission);
            }
        }
        // Passing a zero-length array lets toArray allocate a PermissionItem[] of the right size.
        return filtered.toArray(new PermissionItem[0]);
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Resets the status of every item to 0 before reporting; with no callback set, the reset still
     * happens but nothing is reported.
     */
    public void clearAndNotify(){
        for (PermissionItem permission : permissions) {
            permission.status = 0;
        }
        if (callback != null) {
            PermissionList resultList = new PermissionList(permissions);
            callback.handlePermissionResult(resultList);
        }

    }

    /**
     * Reports the current array without touching statuses; each call wraps the same array in a
     * fresh PermissionList.
     */
    void notifyCallback() {
        if (callback != null) {
            PermissionList resultList = new PermissionList(permissions);
            callback.handlePermissionResult(resultList);
        }
    }

    /**
     * Writes status into the given objects in place; items from filterGranted are the helper's own
     * objects, so the change shows in its array.
     */
    void setStatus(PermissionItem[] permissions, int status) {
        for (PermissionItem permission : permissions) {
            permission.status = status;
        }
    }
}
