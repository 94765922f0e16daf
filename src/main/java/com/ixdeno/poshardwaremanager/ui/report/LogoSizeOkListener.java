/*
 * Checks the logo width and height typed in the dialog. It bounds the width by the logo width
 * currently saved, and on success saves the new size, shows it on the properties screen, confirms
 * with a toast, logs it and closes the dialog. Each rejection shows a toast for the failing
 * dimension, and the dialog stays open.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import app.util.AppLogger;

import android.view.View;
import android.widget.Toast;

import app.printer.defaults.AppPreferences;
import app.shared.prefs.editor.PreferenceWriter;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

public class LogoSizeOkListener implements View.OnClickListener {
    public final LogoSizeDialogListener dialogListener;

    public LogoSizeOkListener(LogoSizeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        // Empty fields become "0" so parseInt can read them. A 0 then fails the lower bound of 5.
        if (dialogListener.logoWidthEditText.getText().toString().equals("")) {
            dialogListener.logoWidthEditText.setText("0");
        }
        if (dialogListener.logoHeightEditText.getText().toString().equals("")) {
            dialogListener.logoHeightEditText.setText("0");
        }

        // The width bound comes from the same preference this method then overwrites. With "40X10"
        // saved, widths 5 to 40 pass.
        String logoSize = AppPreferences.getDefaultReportLogoSize();
        String[] rSize = logoSize.split("X");
        int reportwidth = Integer.parseInt(dialogListener.logoWidthEditText.getText().toString().trim());
        int reportheight = Integer.parseInt(dialogListener.logoHeightEditText.getText().toString().trim());
        if (reportwidth >= 5 && reportwidth <= Integer.parseInt(rSize[0]))
        {
            // Height must be 5 to 10. It is only checked once the width has passed.
            if (reportheight >= 5 && reportheight <= 10) {
                // Saved as width "X" height, such as "30X8". ReportProperties.onActivityResult
                // multiplies these by dots per mm to cap a chosen logo image.
                String resstr = reportwidth + "X" + reportheight;
                PreferenceWriter.save(POSHardwareManager.appContext, "getDefaultReportLogoSize", resstr);
                dialogListener.clickHandler.properties.reportLogoSizeView.setText(dialogListener.clickHandler.properties.formatReportSize(reportwidth + "X" + reportheight));
                Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_logosize_updated), Toast.LENGTH_SHORT).show();
                AppLogger.logInfo(String.format("Report Barcode Size is updated as \"%s\"", dialogListener.clickHandler.properties.reportLogoSizeView.getText()));
                dialogListener.dialog.dismiss();
            } else {
                Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_logosize_maxheight), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The width message is formatted with the saved width as its argument, so it can state
            // the current maximum, such as 40.
            Toast.makeText(dialogListener.clickHandler.properties.context, String.format(dialogListener.clickHandler.properties.getResources().getString(R.string.report_logosize_maxwidth), rSize[0]), Toast.LENGTH_SHORT).show();
        }

    }
}
