/*
 * Checks the report width and height typed in the dialog. On success it saves them as one
 * preference, shows the saved size on the properties screen, confirms with a toast, logs it and
 * closes the dialog. A width outside its range, or a height that is too small, only shows a toast,
 * and the dialog stays open.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import app.util.AppLogger;

import android.view.View;
import android.widget.Toast;

import app.printer.defaults.AppPreferences;
import app.shared.prefs.editor.PreferenceWriter;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

public class ReportSizeOkListener implements View.OnClickListener {
    public final ReportSizeDialogListener dialogListener;

    public ReportSizeOkListener(ReportSizeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        // Empty fields become "0" so parseInt can read them. A width of 0 then fails the lower
        // bound of 40.
        if (dialogListener.reportWidthEditText.getText().toString().equals("")) {
            dialogListener.reportWidthEditText.setText("0");
        }
        if (dialogListener.reportHeightEditText.getText().toString().equals("")) {
            dialogListener.reportHeightEditText.setText("0");
        }
        int reportwidth = Integer.parseInt(dialogListener.reportWidthEditText.getText().toString().trim());
        int reportheight = Integer.parseInt(dialogListener.reportHeightEditText.getText().toString().trim());
        // Width must be 40 to 500. Height is checked only after width passes and must be at least
        // 50, with no cap beyond the field's three-digit limit of 999.
        if (reportwidth >= 40 && reportwidth <= 500)
        {
            if(reportheight < 50){
                Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_reportsize_maxheight), Toast.LENGTH_SHORT).show();
                // Returning here leaves the dialog open, as the other rejection path does.
                return;
            }
            // For example, 80 and 297 are saved as "80X297".
            String resstr = reportwidth + "X" + reportheight;
            PreferenceWriter.save(POSHardwareManager.appContext, "getDefaultReportSize", resstr);
            // The view is refreshed from the saved preference rather than from resstr, so it shows
            // whatever AppPreferences returns.
            dialogListener.clickHandler.properties.reportSizeView.setText(dialogListener.clickHandler.properties.formatReportSize(AppPreferences.getDefaultReportSize()));
            Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_reportsize_updated), Toast.LENGTH_SHORT).show();
            AppLogger.logInfo(String.format("Report Size is updated as \"%s\"", dialogListener.clickHandler.properties.reportSizeView.getText()));
            dialogListener.dialog.dismiss();
        } else {
            Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_reportsize_maxwidth), Toast.LENGTH_SHORT).show();
        }
    }
}
