/*
 * Holds the barcode size dialog and its width and height fields. Once the dialog is showing, it
 * replaces the handlers of OK and Cancel with listeners that share this object, so they can read
 * the fields and close the dialog.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

public class BarcodeSizeDialogListener implements AlertDialog.OnShowListener {

    public final EditText barcodeWidthEditText;
    public final EditText barcodeHeightEditText;
    public final AlertDialog dialog;
    public final ReportPropertiesClickHandler clickHandler;

    public BarcodeSizeDialogListener(ReportPropertiesClickHandler clickHandler, AlertDialog dialog, EditText barcodeWidthEditText, EditText barcodeHeightEditText) {
        this.clickHandler = clickHandler;
        this.dialog = dialog;
        this.barcodeWidthEditText = barcodeWidthEditText;
        this.barcodeHeightEditText = barcodeHeightEditText;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Buttons can only be fetched once the dialog is shown. A listener set here replaces the
        // default one that closes the dialog on any press, so OK can keep it open on bad input.
        Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(new BarcodeSizeOkListener(this));

        Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        cancelButton.setOnClickListener(new BarcodeSizeCancelListener(this));
    }


}
