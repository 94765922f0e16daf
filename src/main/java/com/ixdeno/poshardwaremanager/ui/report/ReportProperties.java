/*
 * Activity holding the report settings: font type and size, report size, margins, density in dots
 * per mm, logo and barcode sizes, and whether a logo or barcode is added. The views are built only
 * when the handler set in onCreate receives message 1; any other message closes the screen. Each
 * setting view opens an edit dialog through the shared ReportPropertiesClickHandler, whose OK
 * listeners save a preference and write the formatted value back into the public view fields here.
 * The logo picker's result returns through onActivityResult, which limits the image to the saved
 * logo size before storing it.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import app.util.AppLogger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.paths.OptionEntry;
import app.paths.StoragePaths;
import app.printer.defaults.AppPreferences;
import ui.main.PermissionRequestActivity;
import app.printer.catalog.FontNameCatalog;
import app.report.listener.ReportBarcodeCheckListener;
import app.report.listener.ReportLogoCheckListener;
import app.shared.prefs.editor.PreferenceWriter;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportProperties extends PermissionRequestActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Font entries from FontNameCatalog. A spinner position maps to the entry at the same index,
     * and that entry's key is what gets saved.
     */
    public List<OptionEntry> fontOptions = null;
    /**
     * Display values of fontOptions in the same order, so spinner position i shows the value of
     * fontOptions entry i.
     */
    public List<String> fontNames = null;
    /**
     * Text views showing each saved setting. The dialogs' OK listeners write new values into these
     * directly. They stay null until setupViews runs.
     */
    public TextView fontSizeView = null, reportSizeView = null, reportMarginView = null, reportDotsPerMmView = null, reportLogoSizeView = null, reportBarcodeSizeView = null;
    public Spinner fontTypeSpinner;
    public ArrayAdapter<String> fontTypeAdapter;
    /**
     * One handler serves every clickable view on the screen and tells them apart by view id.
     */
    public View.OnClickListener clickListener = new ReportPropertiesClickHandler(this);
    public CheckBox addLogoCB, addBarcodeCB;

    /**
     * Static builder for the whole screen, run from the handler when message 1 arrives. It
     * inflates the layout, fills the font spinner, wires the listeners and then loads every
     * setting from AppPreferences into the views.
     */
    public static void setupViews(ReportProperties properties) {
        properties.setContentView(R.layout.activity_reportconfig);
        properties.setSupportActionBar((Toolbar) properties.findViewById(R.id.toolbar_reportprop));
        // The up arrow is only enabled when the activity actually has an action bar.
        if (properties.getSupportActionBar() != null) {
            properties.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            properties.getSupportActionBar().setHomeButtonEnabled(true);
        }
        properties.fontOptions = FontNameCatalog.getInstance().options;
        properties.fontNames = new ArrayList<>();
        // A null or empty catalog leaves the spinner with no entries.
        if (properties.fontOptions != null && properties.fontOptions.size() > 0) {
            for (OptionEntry obj : properties.fontOptions) {
                //Adding FontType value as Spinner display items
                properties.fontNames.add(obj.value);
            }
        }

        properties.fontTypeSpinner = (Spinner) properties.findViewById(R.id.spinner_reportprop_fonttype);
        properties.fontTypeAdapter = new ArrayAdapter<>(properties, android.R.layout.simple_spinner_item, properties.fontNames);
        properties.fontTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        properties.fontTypeSpinner.setAdapter(properties.fontTypeAdapter);
        // The activity itself listens, so onItemSelected saves the chosen font.
        properties.fontTypeSpinner.setOnItemSelectedListener(properties);

        properties.fontSizeView = (TextView) properties.findViewById(R.id.textview_reportprop_fontsize);
        properties.fontSizeView.setOnClickListener(properties.clickListener);

        properties.reportSizeView = (TextView) properties.findViewById(R.id.textview_reportprop_reportsize);
        properties.reportMarginView = (TextView) properties.findViewById(R.id.textview_reportprop_reportmargin);
        properties.reportDotsPerMmView = (TextView) properties.findViewById(R.id.textview_reportprop_reportdotspermm);
        properties.reportSizeView.setOnClickListener(properties.clickListener);
        properties.reportMarginView.setOnClickListener(properties.clickListener);
        properties.reportDotsPerMmView.setOnClickListener(properties.clickListener);

        properties.reportBarcodeSizeView = (TextView) properties.findViewById(R.id.textview_reportprop_barcodesize);
        properties.reportBarcodeSizeView.setOnClickListener(properties.clickListener);
        properties.reportLogoSizeView = (TextView) properties.findViewById(R.id.textview_reportprop_logosize);
        properties.reportLogoSizeView.setOnClickListener(properties.clickListener);

        properties.findViewById(R.id.button_reportProp_showlogo).setOnClickListener(properties.clickListener);
        properties.findViewById(R.id.button_reportProp_updatelogo).setOnClickListener(properties.clickListener);
        properties.findViewById(R.id.button_reportProp_samplereport_image).setOnClickListener(properties.clickListener);
        properties.findViewById(R.id.button_reportProp_samplereport_openasxml).setOnClickListener(properties.clickListener);

        properties.addBarcodeCB = (CheckBox) properties.findViewById(R.id.chkbox_reportprop_addbarcodetoreport);
        // Each checkbox is set before its listener is attached, so restoring the saved state does
        // not fire a change callback.
        properties.addBarcodeCB.setChecked(AppPreferences.isAddBarcodeToReport());
        properties.addBarcodeCB.setOnCheckedChangeListener(new ReportBarcodeCheckListener(properties));
        properties.addLogoCB = (CheckBox) properties.findViewById(R.id.chkbox_reportprop_addlogotoreport);
        properties.addLogoCB.setChecked(AppPreferences.isAddLogoToReport());
        properties.addLogoCB.setOnCheckedChangeListener(new ReportLogoCheckListener(properties));

        // Finds the saved font key by a linear scan. The loop has no break, so with duplicate keys
        // the last match is selected; with no match, the spinner keeps its first entry.
        String fontType = AppPreferences.getDefaultFontType();
        for (int i = 0; i < properties.fontOptions.size(); i++) {
            if (properties.fontOptions.get(i).key.equals(fontType)) {
                //Select the saved default font in the spinner
                properties.fontTypeSpinner.setSelection(i);
            }
        }
        // Font size is shown exactly as saved, such as "12.0", with no unit.
        properties.fontSizeView.setText(AppPreferences.getDefaultFontSize());

        // Sizes are stored as numbers joined by "X" and shown through formatReportSize. The margin
        // uses the same formatter with four parts.
        properties.reportSizeView.setText(properties.formatReportSize(AppPreferences.getDefaultReportSize()));
        properties.reportMarginView.setText(properties.formatReportSize(AppPreferences.getDefaultReportMargin()));
        properties.reportDotsPerMmView.setText(properties.formatDotsPerMm(AppPreferences.getDefaultReportDotsPerMM()));
        properties.reportLogoSizeView.setText(properties.formatReportSize(AppPreferences.getDefaultReportLogoSize()));
        properties.reportBarcodeSizeView.setText(properties.formatReportSize(AppPreferences.getDefaultReportBarcodeSize()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The handler is assigned before super.onCreate runs. Message 1 builds the screen, and any
        // other message finishes the activity without building it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    setupViews(ReportProperties.this);
                } else {
                    finish();
                }
            }
        };
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The id check limits this to the font spinner, the only spinner wired here.
        if (parent.getId() == R.id.spinner_reportprop_fonttype) {
            //To save selected Report Font to shared preference
            String selectedFontType = fontOptions.get(position).key;
            String defaultFontType = AppPreferences.getDefaultFontType();
            // Android also reports a selection when the spinner is first laid out or set from
            // code. Comparing with the saved key keeps those from re-saving and showing a toast.
            if (!selectedFontType.equals(defaultFontType)) {
                PreferenceWriter.save(POSHardwareManager.appContext, "getDefaultFontType", selectedFontType);
                Toast.makeText(context, context.getResources().getString(R.string.report_fonttype_update), Toast.LENGTH_SHORT).show();
                // Logs the display name at the same position, not the saved key.
                AppLogger.logInfo(String.format("Font Type is updated as \"%s\"", this.fontNames.get(position)));
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Toast.makeText(parent.getContext(), "Nothing Selected", Toast.LENGTH_SHORT).show();

    }

    /**
     * Turns a stored "X"-joined string into readable text with mm after each part: "80X297"
     * becomes "80mm X 297mm". A null input throws inside the try, is logged, and yields an empty
     * string.
     */
    public final String formatReportSize(String instr) {
        String reportSize = "";
        try {
            String[] s = instr.split("X");
            for (int i = 0; i < s.length; i++) {

                if (i == 0) {
                    reportSize += s[i] + "mm";
                } else {
                    reportSize += " X " + s[i] + "mm";
                }
            }
        } catch (Exception e) {
            AppLogger.logError("Exception in formatMMString:", e);
        }
        return reportSize;
    }

    /**
     * Appends the unit to the stored density, so "8" becomes "8 dots/mm". String concatenation
     * does not throw on null, so a null input gives "null dots/mm".
     */
    public final String formatDotsPerMm(String instr) {
        String reportSize = "";
        try {
            reportSize = instr + " dots/mm";
        } catch (Exception e) {
            AppLogger.logError("Exception in formatReportDotsString:", e);
        }

        return reportSize;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code the update-logo button passes to startActivityForResult. Other
        // codes fall through the switch untouched.
        switch (requestCode) {
            case 101:
                // A picker closed without choosing returns no data or no URI, and the stored logo
                // is then left as it is.
                if (data != null) {
                    if (data.getData() != null){
                        try
                        {
                            Uri uri=data.getData();
                            InputStream imageStream = getContentResolver().openInputStream(uri);
                            // decodeStream returns null for data it cannot decode. The getWidth
                            // call below would then throw, and the catch only logs it.
                            Bitmap logoBitmap = BitmapFactory.decodeStream(imageStream);
                            imageStream.close();

                            // Limit the logo to the configured logo size converted to dots
                            String logoSize = AppPreferences.getDefaultReportLogoSize();
                            String dotsPerMm_s = AppPreferences.getDefaultReportDotsPerMM();
                            String[] rSize = logoSize.split("X");
                            // With a saved logo size of "40X10" and 8 dots per mm, the limit is
                            // 320 by 80 dots.
                            int dotsPerMm = Integer.parseInt(dotsPerMm_s);
                            int sWidth = Integer.parseInt(rSize[0])*dotsPerMm;
                            int sHeight = Integer.parseInt(rSize[1])*dotsPerMm;

                            Bitmap resizedBitmap;
                            // If either side exceeds its limit, the image is scaled to exactly
                            // that box, so its proportions follow the box rather than the source.
                            // An image within both limits keeps its own size.
                            if (logoBitmap.getWidth() > sWidth || logoBitmap.getHeight() > sHeight) {
                                resizedBitmap = Bitmap.createScaledBitmap(logoBitmap, sWidth, sHeight, true);

                            } else {
                                resizedBitmap = logoBitmap;
                            }

                            AppLogger.saveBitmap(resizedBitmap, StoragePaths.logoFile);
                            Toast.makeText(context, getResources().getString(R.string.report_reportlogo_update), Toast.LENGTH_SHORT).show();
                            AppLogger.logInfo("Report Logo Size is updated");
                        }
                        catch(Exception e)
                        {
                            // Any failure from opening the stream to parsing the saved sizes is
                            // only logged, and the success toast is skipped.
                            AppLogger.logError("Exception while saving logo image:",e);
                        }

                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
