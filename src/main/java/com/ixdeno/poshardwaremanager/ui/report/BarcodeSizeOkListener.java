/*
 * Checks the barcode width and height typed into the dialog. When both are in range, it saves them
 * as one preference, refreshes the size shown on the properties screen, shows a toast, logs the
 * change and closes the dialog. Out-of-range input only shows a toast naming the failing dimension
 * and leaves the dialog open for correction.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import app.util.AppLogger;

import android.view.View;
import android.widget.Toast;

import app.shared.prefs.editor.PreferenceWriter;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

public class BarcodeSizeOkListener implements View.OnClickListener {
    public final BarcodeSizeDialogListener dialogListener;

    public BarcodeSizeOkListener(BarcodeSizeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        // An empty field becomes 0 so parseInt has a number to read. Since 0 then fails the range
        // checks below, an empty field is rejected rather than saved.
        if (dialogListener.barcodeWidthEditText.getText().toString().equals("")) {
            dialogListener.barcodeWidthEditText.setText("0");
        }
        if (dialogListener.barcodeHeightEditText.getText().toString().equals("")) {
            dialogListener.barcodeHeightEditText.setText("0");
        }

        int reportwidth = Integer.parseInt(dialogListener.barcodeWidthEditText.getText().toString().trim());
        int reportheight = Integer.parseInt(dialogListener.barcodeHeightEditText.getText().toString().trim());
        // Width must be 30 to 400 and height 5 to 20. Width is checked first, so when both are out
        // of range only the width message appears.
        if (reportwidth >= 30 && reportwidth <= 400)
        {
            if (reportheight >= 5 && reportheight <= 20) {
                // Saved as width, "X", height: 60 and 10 become "60X10", the form the click
                // handler splits on "X" to prefill the fields next time.
                String resstr = reportwidth + "X" + reportheight;
                PreferenceWriter.save(POSHardwareManager.appContext, "getDefaultReportBarcodeSize", resstr);
                dialogListener.clickHandler.properties.reportBarcodeSizeView.setText(dialogListener.clickHandler.properties.formatReportSize(reportwidth + "X" + reportheight));
                Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_barcodesize_updated), Toast.LENGTH_SHORT).show();
                AppLogger.logInfo(String.format("Report Barcode Size is updated as \"%s\"", dialogListener.clickHandler.properties.reportBarcodeSizeView.getText()));
                dialogListener.dialog.dismiss();
            } else {
                Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_barcodesize_maxheight), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_barcodesize_maxwidth), Toast.LENGTH_SHORT).show();
        }

    }
}
