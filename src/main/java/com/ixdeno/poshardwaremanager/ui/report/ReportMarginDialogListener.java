/*
 * Holds the margin dialog and its four fields for left, top, right and bottom. Once the dialog is
 * shown, it wires OK and Cancel to listeners that read those fields and close the dialog through
 * this object.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class ReportMarginDialogListener implements AlertDialog.OnShowListener {

    public final EditText leftEditText;
    public final EditText topEditText;
    public final EditText rightEditText;
    public final EditText bottomEditText;
    public final AlertDialog dialog;
    public final ReportPropertiesClickHandler clickHandler;

    public ReportMarginDialogListener(ReportPropertiesClickHandler clickHandler, AlertDialog dialog, EditText leftEditText, EditText topEditText, EditText rightEditText, EditText bottomEditText) {
        this.clickHandler = clickHandler;
        this.dialog = dialog;
        this.leftEditText = leftEditText;
        this.topEditText = topEditText;
        this.rightEditText = rightEditText;
        this.bottomEditText = bottomEditText;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getButton returns the buttons only after show. A listener set here replaces the default
        // one that closes the dialog on any press, so out-of-range margins keep it open.
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new ReportMarginOkListener(this));

        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new ReportMarginCancelListener(this));
    }


}
