/*
 * Dialog button handler that keeps the items array it was built with and, on any click, asks the
 * presenter's view to request those same permissions, whichever button fired.
 */
package app.permission.ui;

import android.content.DialogInterface;

import app.permission.model.PermissionItem;

public class RetryClickListener implements DialogInterface.OnClickListener {

    private final PermissionPresenter presenter;
    private final PermissionItem[] permissions;
    RetryClickListener(PermissionPresenter permissionPresenter, PermissionItem[] permissions) {
        this.presenter = permissionPresenter;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        presenter.view.requestPermissions(permissions);
    }

}
