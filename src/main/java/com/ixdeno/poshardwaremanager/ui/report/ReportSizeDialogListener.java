/*
 * Holds the report size dialog and its width and height fields. Once the dialog is showing, it
 * replaces the OK and Cancel handlers with listeners that read those fields and close the dialog
 * through this object.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class ReportSizeDialogListener implements AlertDialog.OnShowListener {

    public final EditText reportWidthEditText;
    public final EditText reportHeightEditText;
    public final AlertDialog dialog;
    public final ReportPropertiesClickHandler clickHandler;

    public ReportSizeDialogListener(ReportPropertiesClickHandler clickHandler, AlertDialog dialog, EditText reportWidthEditText, EditText reportHeightEditText) {
        this.clickHandler = clickHandler;
        this.dialog = dialog;
        this.reportWidthEditText = reportWidthEditText;
        this.reportHeightEditText = reportHeightEditText;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons exist only after show. Overriding their listeners here removes the default
        // close-on-press, so a rejected size leaves the dialog open for editing.
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new ReportSizeOkListener(this));

        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new ReportSizeCancelListener(this));
    }



}
