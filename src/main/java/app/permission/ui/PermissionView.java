/*
 * UI contract the presenter drives: grant checks, showing a dialog, finishing, platform requests
 * and the all-granted report.
 */
package app.permission.ui;

import android.content.DialogInterface;

import app.permission.model.PermissionItem;

public interface PermissionView {
    boolean isGranted(String permission);
    void showDialog(String message, DialogInterface.OnClickListener btnClick);
    void finishWithoutDialog();
    void requestPermissions(PermissionItem[] items);
    void onAllGranted();
}
