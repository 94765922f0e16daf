/*
 * Holds the logo size dialog and its width and height fields. When the dialog appears, it attaches
 * OK and Cancel listeners that read those fields through this object and dismiss the dialog.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class LogoSizeDialogListener implements AlertDialog.OnShowListener {

    public final EditText logoWidthEditText;
    public final EditText logoHeightEditText;
    public final AlertDialog dialog;
    public final ReportPropertiesClickHandler clickHandler;

    public LogoSizeDialogListener(ReportPropertiesClickHandler clickHandler, AlertDialog dialog, EditText logoWidthEditText, EditText logoHeightEditText) {
        this.clickHandler = clickHandler;
        this.dialog = dialog;
        this.logoWidthEditText = logoWidthEditText;
        this.logoHeightEditText = logoHeightEditText;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // The buttons can be fetched only after show. Overriding their listeners here means the
        // dialog closes only when the OK listener accepts the input or Cancel is pressed.
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new LogoSizeOkListener(this));

        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new LogoSizeCancelListener(this));
    }


}
