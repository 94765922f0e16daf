/*
 * Keeps the dots-per-mm dialog and its single field. Once the dialog is shown, it wires OK and
 * Cancel to listeners that read that field and close the dialog through this object.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class DotsPerMmDialogListener implements AlertDialog.OnShowListener {

    public final EditText dotsPerMmText;
    public final AlertDialog dialog;
    public final ReportPropertiesClickHandler clickHandler;

    public DotsPerMmDialogListener(ReportPropertiesClickHandler clickHandler, AlertDialog dialog, EditText dotsPerMmText) {
        this.clickHandler = clickHandler;
        this.dialog = dialog;
        this.dotsPerMmText = dotsPerMmText;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton only returns the buttons after show. Setting listeners here overrides the
        // default close-on-press, so a rejected value leaves the dialog open.
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new DotsPerMmOkListener(this));

        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new DotsPerMmCancelListener(this));
    }

}
