/*
 * Rounds the font size typed in the dialog to one decimal and writes the rounded text back into
 * the field. When the value lies between 1 and 15, it saves it, shows the value reread from
 * preferences on the properties screen, confirms with a toast, logs it and closes the dialog.
 * Otherwise it shows the range message and keeps the dialog open.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import app.util.AppLogger;

import android.view.View;
import android.widget.Toast;

import app.printer.defaults.AppPreferences;
import app.shared.prefs.editor.PreferenceWriter;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FontSizeOkListener implements View.OnClickListener {
    public final FontSizeDialogListener dialogListener;

    public FontSizeOkListener(FontSizeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {

        // An empty field becomes "0", which formats to "0" and then fails the lower bound of 1.
        if (dialogListener.fontSizeText.getText().toString().equals("")) {
            dialogListener.fontSizeText.setText("0");
        }
        // "#.#" keeps at most one decimal and writes the result back to the field, with a point
        // whatever the locale, as parseFloat reads it. The value is stored through Float.toString,
        // so an input of "12" is saved as "12.0".
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        dialogListener.fontSizeText.setText(df.format(Float.parseFloat(dialogListener.fontSizeText.getText().toString().trim())));
        float fontSize = Float.parseFloat(dialogListener.fontSizeText.getText().toString().trim());
        // The range 1 to 15 applies to the rounded value. "0.96" rounds to 1 and passes, while
        // "0.94" rounds to 0.9 and is rejected.
        if (fontSize >= 1 && fontSize <= 15) {
            String res = Float.toString(fontSize);
            PreferenceWriter.save(POSHardwareManager.appContext, "getDefaultFontSize", res);
            // The view shows the value reread from AppPreferences after saving, such as "7.5" for
            // an entry of "7.46", not the raw field text.
            dialogListener.clickHandler.properties.fontSizeView.setText(AppPreferences.getDefaultFontSize());
            Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_fontsize_updated), Toast.LENGTH_SHORT).show();
            AppLogger.logInfo(String.format("Font Size is updated as \"%s\"", AppPreferences.getDefaultFontSize()));
            dialogListener.dialog.dismiss();
        } else {
            Toast.makeText(dialogListener.clickHandler.properties.context, dialogListener.clickHandler.properties.getResources().getString(R.string.report_fontsize_maxvalue), Toast.LENGTH_SHORT).show();
        }
    }
}
