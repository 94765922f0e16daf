/*
 * Reads the density typed into the dialog and, when it is in range, saves it as a preference. It
 * then shows the new value on the properties screen, confirms with a toast, logs it and closes the
 * dialog. Otherwise it only shows the range message, and the dialog stays open for another try.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import app.util.AppLogger;

import android.view.View;
import android.widget.Toast;

import app.shared.prefs.editor.PreferenceWriter;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

public class DotsPerMmOkListener implements View.OnClickListener {
    public final DotsPerMmDialogListener dialogListener;

    public DotsPerMmOkListener(DotsPerMmDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {

        // An empty field is turned into "0" so parseInt does not meet an empty string. That 0 then
        // fails the range check.
        if (dialogListener.dotsPerMmText.getText().toString().equals("")) {
            dialogListener.dotsPerMmText.setText("0");
        }
        int dotsPerMm = Integer.parseInt(dialogListener.dotsPerMmText.getText().toString().trim());
        // The accepted range is 5 to 25 inclusive. A 0 from an empty field, or anything from 26 to
        // 99 that the two-digit field allows, gets the range message.
        if (dotsPerMm >= 5 && dotsPerMm <= 25) {
            // Stored as plain digits, such as "8". onActivityResult parses this to turn the logo
            // size in mm into dots.
            String res = Integer.toString(dotsPerMm);
            PreferenceWriter.save(POSHardwareManager.appContext, "getDefaultReportDotsPerMM", res);
            dialogListener.clickHandler.properties.reportDotsPerMmView.setText(dialogListener.clickHandler.properties.formatDotsPerMm(Integer.toString(dotsPerMm)));
            Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_reportdotspermm_updated), Toast.LENGTH_SHORT).show();
            AppLogger.logInfo(String.format("Report Dots per mm is updated as \"%s\"", dialogListener.clickHandler.properties.reportDotsPerMmView.getText()));
            dialogListener.dialog.dismiss();
        } else {
            Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_reportdotspermm_maxvalue), Toast.LENGTH_SHORT).show();
        }
    }
}
