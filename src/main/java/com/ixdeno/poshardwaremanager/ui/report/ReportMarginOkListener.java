/*
 * Reads the four margin fields and, when none exceeds 50, saves them as one preference. It then
 * shows the formatted margins on the properties screen, confirms with a toast, logs the change and
 * closes the dialog. A value over 50 on any side only shows the range message.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import app.util.AppLogger;

import android.view.View;
import android.widget.Toast;

import app.shared.prefs.editor.PreferenceWriter;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

public class ReportMarginOkListener implements View.OnClickListener {
    public final ReportMarginDialogListener dialogListener;

    public ReportMarginOkListener(ReportMarginDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        // Each empty field becomes "0" so parseInt can read it. Because margins have no lower
        // bound, that 0 is accepted and saved.
        if (dialogListener.leftEditText.getText().toString().equals("")) {
            dialogListener.leftEditText.setText("0");
        }
        if (dialogListener.topEditText.getText().toString().equals("")) {
            dialogListener.topEditText.setText("0");
        }
        if (dialogListener.rightEditText.getText().toString().equals("")) {
            dialogListener.rightEditText.setText("0");
        }
        if (dialogListener.bottomEditText.getText().toString().equals("")) {
            dialogListener.bottomEditText.setText("0");
        }

        int left = Integer.parseInt(dialogListener.leftEditText.getText().toString().trim());
        int top = Integer.parseInt(dialogListener.topEditText.getText().toString().trim());
        int right = Integer.parseInt(dialogListener.rightEditText.getText().toString().trim());
        int bottom = Integer.parseInt(dialogListener.bottomEditText.getText().toString().trim());
        // Only an upper bound of 50 applies to each side. A single value over 50 rejects all four,
        // and nothing is saved.
        if (left <= 50 && top <= 50 && right <= 50 && bottom <= 50)
        {
            // Joined in left, top, right, bottom order, such as "5X3X5X3". The click handler
            // splits the saved value back into the fields in this order, and formatReportSize
            // shows it as "5mm X 3mm X 5mm X 3mm".
            String resstr = left + "X" + top + "X" + right + "X" + bottom;
            PreferenceWriter.save(POSHardwareManager.appContext, "getDefaultReportMargin", resstr);
            dialogListener.clickHandler.properties.reportMarginView.setText(dialogListener.clickHandler.properties.formatReportSize(resstr));
            Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_reportmargin_updated), Toast.LENGTH_SHORT).show();
            AppLogger.logInfo(String.format("Report Margin is updated as \"%s\"", dialogListener.clickHandler.properties.reportMarginView.getText()));
            dialogListener.dialog.dismiss();
        } else {
            Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_reportmargin_maxvalue), Toast.LENGTH_SHORT).show();
        }
    }
}
