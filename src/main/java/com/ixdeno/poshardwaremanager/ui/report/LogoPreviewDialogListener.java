/*
 * Once the logo preview dialog is showing, gives its only button, OK, a LogoPreviewCloseListener
 * that closes it. It keeps just the dialog for that listener to use.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

public class LogoPreviewDialogListener implements AlertDialog.OnShowListener {

    public final AlertDialog dialog;

    public LogoPreviewDialogListener(ReportPropertiesClickHandler clickHandler, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new LogoPreviewCloseListener(this));

    }
}
