/*
 * Keeps the font size dialog and its field. Once the dialog appears, it wires OK and Cancel to
 * listeners that use this object to read the field and close the dialog.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class FontSizeDialogListener implements AlertDialog.OnShowListener {

    public final EditText fontSizeText;
    public final AlertDialog dialog;
    public final ReportPropertiesClickHandler clickHandler;

    public FontSizeDialogListener(ReportPropertiesClickHandler clickHandler, AlertDialog dialog, EditText fontSizeText) {
        this.clickHandler = clickHandler;
        this.dialog = dialog;
        this.fontSizeText = fontSizeText;
    }



    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons exist only after show. Replacing their listeners here stops the dialog
        // closing on its own, so OK closes it only after a valid value.
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new FontSizeOkListener(this));

        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new FontSizeCancelListener(this));
    }
}
