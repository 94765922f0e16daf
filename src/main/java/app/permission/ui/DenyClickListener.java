/*
 * Dialog button handler that calls the presenter's view.finishWithoutDialog on any click, whatever
 * the dialog or button.
 */
package app.permission.ui;

import android.content.DialogInterface;

public class DenyClickListener implements DialogInterface.OnClickListener {
    private final PermissionPresenter presenter;

    DenyClickListener(PermissionPresenter permissionPresenter) {
        this.presenter = permissionPresenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        presenter.view.finishWithoutDialog();
    }
}
