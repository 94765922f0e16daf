/*
 * PermissionPresenter drives the request and calls back through the PermissionView methods here.
 * Each of the three ending paths (finishWithoutDialog, onAllGranted and the system's answer) goes
 * through sendResult, which finishes the activity every time it is called.
 */
package com.ixdeno.permissionhandler.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.core.content.ContextCompat;

import app.permission.model.PermissionItem;
import app.permission.storage.PermissionPrefs;
import app.permission.ui.PermissionPresenter;
import app.permission.ui.PermissionView;

/**
 * Asks the system for the permissions in EXTRAS_PERMISSIONS through PermissionPresenter. When the
 * request is done it broadcasts REQUEST_RUNTIME_PERMISSION_ACTION once, so that the waiting
 * PermissionReceiver checks the grants again, and finishes.
 */
public class RequestRuntimePermissionActivity extends Activity implements PermissionView {

    /**
     * The code passed to the system; onRequestPermissionsResult does not check it.
     */
    public static final int REQUEST_CODE = 4001;

    public PermissionPresenter presenter;
    public boolean resultSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Parcelable[] extras = getIntent().getParcelableArrayExtra("EXTRAS_PERMISSIONS");
        // The extra arrives as Parcelable[], which cannot be cast to PermissionItem[] as a whole,
        // so each element is cast; a missing extra gives an empty request.
        PermissionItem[] permissions = new PermissionItem[extras == null ? 0 : extras.length];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = (PermissionItem) extras[i];
        }
        boolean ignoreNeverAskAgain = getIntent().getBooleanExtra("EXTRAS_IGNORE_NEVER_ASK_AGAIN", false);
        // Kept in a field because the view callbacks below call back into it.
        presenter = new PermissionPresenter(this, ignoreNeverAskAgain, new PermissionPrefs(this));
        presenter.handleRequest(permissions);
    }

    @Override
    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showDialog(String message, DialogInterface.OnClickListener btnClick) {
        // Not cancelable, so the dialog closes only through OK and its click listener always runs.
        new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, btnClick).show();
    }

    @Override
    public void finishWithoutDialog() {
        sendResult();
    }

    @Override
    public void requestPermissions(PermissionItem[] items) {
        presenter.saveGranted(items);
        String[] names = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            names[i] = items[i].name;
        }
        // Calls Activity's own requestPermissions(String[], int); the answer comes back in
        // onRequestPermissionsResult.
        requestPermissions(names, REQUEST_CODE);
    }

    @Override
    public void onAllGranted() {
        sendResult();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The grant results are not read; any answer ends the request.
        sendResult();
    }

    public void sendResult() {
        // The flag stops a second broadcast when more than one ending path runs, while finish is
        // still called every time.
        if (!resultSent) {
            resultSent = true;
            // setPackage limits delivery to receivers in this app.
            sendBroadcast(new Intent("REQUEST_RUNTIME_PERMISSION_ACTION").setPackage(getPackageName()));
        }
        finish();
    }
}
