/*
 * Opens the dialog or action behind each clickable view on the report properties screen, choosing
 * by view id. Each edit dialog is built in code from rows holding a label, a numeric field
 * prefilled from the saved preference split on "X", and usually an mm unit label. OK and Cancel
 * get null listeners when the dialog is built; a per-setting OnShowListener then swaps in Ok and
 * Cancel listeners once the dialog is visible. The Ok listener checks the input, saves it, updates
 * the matching view on ReportProperties and only then dismisses. The remaining buttons preview the
 * stored logo, start an image picker handled by ReportProperties.onActivityResult, render a sample
 * report on a worker thread, or open SampleReport.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import app.util.AppLogger;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.paths.StoragePaths;
import app.printer.defaults.AppPreferences;

import com.ixdeno.poshardwaremanager.R;

import java.io.File;

public class ReportPropertiesClickHandler implements View.OnClickListener {

    /**
     * The screen that owns the views. Dialogs are built with its context, and the Ok listeners
     * reach its public views through this field.
     */
    public final ReportProperties properties;

    public ReportPropertiesClickHandler(ReportProperties prop) {
        properties = prop;
    }

    @Override
    public void onClick(View v) {
        // Each case opens one dialog or starts one action. A view id with no case does nothing.
        switch (v.getId()) {
            case R.id.textview_reportprop_fontsize: {
                // The saved size string, such as "12.0", prefills the field as is.
                String fontSizeStr = AppPreferences.getDefaultFontSize();
                AlertDialog.Builder AlertBox = new AlertDialog.Builder(properties.context);
                AlertBox.setTitle(R.string.report_fontsize_update);
                // Label and field share a fixed width of 250 pixels, because LayoutParams sizes
                // are raw pixels, not dp. The second params object lets a row wrap its content.
                LinearLayout.LayoutParams rCtvPrm = new LinearLayout.LayoutParams(250, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm.setMargins(0, 0, 0, 0);
                LinearLayout.LayoutParams rCtvPrm1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm1.setMargins(0, 0, 0, 0);

                // Vertical container holding one row for each value being edited.
                LinearLayout layout = new LinearLayout(properties.context);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Padding is also in pixels: 50 left and right, 20 top and bottom.
                layout.setPadding(50, 20, 50, 20);

                LinearLayout fontSizeLL = new LinearLayout(properties.context);
                fontSizeLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView fontSizeTextview = new TextView(properties.context);
                fontSizeTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                fontSizeTextview.setLayoutParams(rCtvPrm);
                fontSizeTextview.setText(R.string.report_fontsize);
                fontSizeLL.addView(fontSizeTextview);

                final EditText fontSizeEditText = new EditText(properties.context);
                fontSizeEditText.setText(fontSizeStr);
                fontSizeEditText.setLayoutParams(rCtvPrm);
                // TYPE_CLASS_NUMBER without the decimal flag asks for a digits keyboard, though
                // the prefilled text may already hold a decimal, such as "12.0".
                fontSizeEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                // Selecting all on focus lets a new value replace the old one in a single entry.
                fontSizeEditText.setSelectAllOnFocus(true);
                // Four characters are enough for a value such as "12.5". The range of 1 to 15 is
                // only enforced when OK is pressed.
                fontSizeEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
                fontSizeLL.addView(fontSizeEditText);
                // rCtvPrm1 makes the row as wide as its label and field together.
                layout.addView(fontSizeLL, rCtvPrm1);

                // The whole layout becomes the dialog body, below the title.
                AlertBox.setView(layout);
                // Passing null still creates the buttons. Their real listeners are attached in the
                // OnShowListener, replacing the default handling that would close the dialog on
                // any press.
                AlertBox.setPositiveButton(R.string.ok, null);
                AlertBox.setNegativeButton(R.string.cancel, null);
                // create builds the dialog without showing it, so the OnShowListener can be
                // attached first.
                AlertDialog dialog = AlertBox.create();
                // The listener must be in place before show, because onShow fires when the dialog
                // appears and is the first moment getButton returns the buttons.
                dialog.setOnShowListener(new FontSizeDialogListener(this, dialog, fontSizeEditText));
                dialog.show();
                break;
            }
            case R.id.textview_reportprop_reportsize: {
                // The saved size splits into width at index 0 and height at index 1, as in
                // "80X297". A value without "X" has only index 0, and str[1] below would then
                // throw ArrayIndexOutOfBoundsException.
                String[] str = AppPreferences.getDefaultReportSize().split("X");
                AlertDialog.Builder AlertBox = new AlertDialog.Builder(properties.context);
                AlertBox.setTitle(R.string.report_reportsize_update);

                // Labels and fields here use 200-pixel widths, narrower than the single-row font
                // dialog.
                LinearLayout.LayoutParams rCtvPrm = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm.setMargins(0, 0, 0, 0);

                LinearLayout.LayoutParams rCtvPrm1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm1.setMargins(0, 0, 0, 0);

                LinearLayout layout = new LinearLayout(properties.context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(50, 20, 50, 20);

                LinearLayout rSizereportwidthLL = new LinearLayout(properties.context);
                rSizereportwidthLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView reportWidthTextview = new TextView(properties.context);
                reportWidthTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                reportWidthTextview.setLayoutParams(rCtvPrm);
                reportWidthTextview.setText(R.string.width);
                rSizereportwidthLL.addView(reportWidthTextview);
                // The field is final only by declaration. It reaches the Ok listener through the
                // ReportSizeDialogListener constructor, not through a closure.
                final EditText reportWidthEditText = new EditText(properties.context);
                reportWidthEditText.setText(str[0]);
                reportWidthEditText.setLayoutParams(rCtvPrm);
                reportWidthEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                reportWidthEditText.setSelectAllOnFocus(true);
                // Three digits cap each field at 999. ReportSizeOkListener then requires a width
                // of 40 to 500 and a height of at least 50.
                reportWidthEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                rSizereportwidthLL.addView(reportWidthEditText);
                // The unit label has no fixed width, so it sits right after the 200-pixel field.
                TextView mmReportWidthTextView = new TextView(properties.context);
                mmReportWidthTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                mmReportWidthTextView.setText(R.string.mm);
                rSizereportwidthLL.addView(mmReportWidthTextView);
                layout.addView(rSizereportwidthLL, rCtvPrm1);

                LinearLayout rSizereportheightLL = new LinearLayout(properties.context);
                rSizereportheightLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView reportHeightTextview = new TextView(properties.context);
                reportHeightTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                reportHeightTextview.setLayoutParams(rCtvPrm);
                reportHeightTextview.setText(R.string.height);
                rSizereportheightLL.addView(reportHeightTextview);
                final EditText reportHeightEditText = new EditText(properties.context);
                reportHeightEditText.setText(str[1]);
                reportHeightEditText.setLayoutParams(rCtvPrm);
                reportHeightEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                reportHeightEditText.setSelectAllOnFocus(true);
                reportHeightEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                rSizereportheightLL.addView(reportHeightEditText);
                TextView mmReportHeightTextView = new TextView(properties.context);
                mmReportHeightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                mmReportHeightTextView.setText(R.string.mm);
                rSizereportheightLL.addView(mmReportHeightTextView);
                // The height row repeats the width row's layout so both fields line up under the
                // same label width.
                layout.addView(rSizereportheightLL, rCtvPrm1);

                AlertBox.setView(layout);
                AlertBox.setPositiveButton(R.string.ok, null);
                AlertBox.setNegativeButton(R.string.cancel, null);
                AlertDialog dialog = AlertBox.create();
                // ReportSizeDialogListener receives both fields so its Ok listener can read them
                // when OK is pressed.
                dialog.setOnShowListener(new ReportSizeDialogListener(this, dialog, reportWidthEditText, reportHeightEditText));
                dialog.show();

                break;
            }
            case R.id.textview_reportprop_reportmargin: {
                // Margins are saved as four parts in the order left, top, right, bottom, the same
                // order ReportMarginOkListener writes them. str[0] to str[3] fill the fields in
                // that order, and fewer than four parts would make the later indexes throw.
                String[] str = AppPreferences.getDefaultReportMargin().split("X");
                AlertDialog.Builder AlertBox = new AlertDialog.Builder(properties.context);
                AlertBox.setTitle(R.string.report_reportmargin_update);

                LinearLayout.LayoutParams rCtvPrm1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm1.setMargins(0, 0, 0, 0);
                // The same 200-pixel label and field width as the two-value dialogs, so the four
                // rows line up.
                LinearLayout.LayoutParams rCtvPrm = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm.setMargins(0, 0, 0, 0);

                LinearLayout layout = new LinearLayout(properties.context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(50, 20, 50, 20);

                LinearLayout rSizeleftLL = new LinearLayout(properties.context);
                rSizeleftLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView leftTextview = new TextView(properties.context);
                leftTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                leftTextview.setLayoutParams(rCtvPrm);
                leftTextview.setText(R.string.left);
                rSizeleftLL.addView(leftTextview);
                final EditText leftEditText = new EditText(properties.context);
                leftEditText.setText(str[0]);
                leftEditText.setLayoutParams(rCtvPrm);
                leftEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                leftEditText.setSelectAllOnFocus(true);
                // Two digits cap each margin at 99, and the OK check lowers the limit to 50.
                leftEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                rSizeleftLL.addView(leftEditText);
                TextView leftTextView = new TextView(properties.context);
                leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                leftTextView.setText(R.string.mm);
                rSizeleftLL.addView(leftTextView);
                layout.addView(rSizeleftLL, rCtvPrm1);

                LinearLayout rSizetopLL = new LinearLayout(properties.context);
                rSizetopLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView topTextview = new TextView(properties.context);
                topTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                topTextview.setLayoutParams(rCtvPrm);
                topTextview.setText(R.string.top);
                rSizetopLL.addView(topTextview);
                final EditText topEditText = new EditText(properties.context);
                topEditText.setText(str[1]);
                topEditText.setLayoutParams(rCtvPrm);
                topEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                topEditText.setSelectAllOnFocus(true);
                topEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                rSizetopLL.addView(topEditText);
                TextView topTextView = new TextView(properties.context);
                topTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                topTextView.setText(R.string.mm);
                rSizetopLL.addView(topTextView);
                layout.addView(rSizetopLL, rCtvPrm1);

                LinearLayout rSizerightLL = new LinearLayout(properties.context);
                rSizerightLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView rightTextview = new TextView(properties.context);
                rightTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                rightTextview.setLayoutParams(rCtvPrm);
                rightTextview.setText(R.string.right);
                rSizerightLL.addView(rightTextview);
                final EditText rightEditText = new EditText(properties.context);
                rightEditText.setText(str[2]);
                rightEditText.setLayoutParams(rCtvPrm);
                rightEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                rightEditText.setSelectAllOnFocus(true);
                rightEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                rSizerightLL.addView(rightEditText);
                TextView rightTextView = new TextView(properties.context);
                rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                rightTextView.setText(R.string.mm);
                rSizerightLL.addView(rightTextView);
                layout.addView(rSizerightLL, rCtvPrm1);

                LinearLayout rSizebottomLL = new LinearLayout(properties.context);
                rSizebottomLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView bottomTextview = new TextView(properties.context);
                bottomTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                bottomTextview.setLayoutParams(rCtvPrm);
                bottomTextview.setText(R.string.bottom);
                rSizebottomLL.addView(bottomTextview);
                final EditText bottomEditText = new EditText(properties.context);
                bottomEditText.setText(str[3]);
                bottomEditText.setSelectAllOnFocus(true);
                bottomEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                bottomEditText.setLayoutParams(rCtvPrm);
                bottomEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                rSizebottomLL.addView(bottomEditText);
                TextView bottomTextView = new TextView(properties.context);
                bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                bottomTextView.setText(R.string.mm);
                rSizebottomLL.addView(bottomTextView);
                layout.addView(rSizebottomLL, rCtvPrm1);

                AlertBox.setView(layout);
                AlertBox.setPositiveButton(R.string.ok, null);
                AlertBox.setNegativeButton(R.string.cancel, null);
                AlertDialog dialog = AlertBox.create();
                // All four fields go to ReportMarginDialogListener in left, top, right, bottom
                // order, the order its Ok listener joins them.
                dialog.setOnShowListener(new ReportMarginDialogListener(this, dialog, leftEditText, topEditText, rightEditText, bottomEditText));
                dialog.show();

                break;
            }
            case R.id.textview_reportprop_reportdotspermm: {
                // The saved density, such as "8", prefills a single field.
                String dotsPerMmStr = AppPreferences.getDefaultReportDotsPerMM();
                AlertDialog.Builder AlertBox = new AlertDialog.Builder(properties.context);
                AlertBox.setTitle(R.string.report_reportdotspermm_update);

                LinearLayout.LayoutParams rCtvPrm1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm1.setMargins(0, 0, 0, 0);
                // This single row uses 300-pixel widths for label and field, wider than the
                // multi-row dialogs.
                LinearLayout.LayoutParams rCtvPrm = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm.setMargins(0, 0, 0, 0);

                LinearLayout layout = new LinearLayout(properties.context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(50, 20, 50, 20);

                LinearLayout ReportDotsPerMmLL = new LinearLayout(properties.context);
                ReportDotsPerMmLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView reportDotsPerMmtextview = new TextView(properties.context);
                reportDotsPerMmtextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                reportDotsPerMmtextview.setLayoutParams(rCtvPrm);
                reportDotsPerMmtextview.setText(R.string.report_reportdotspermm);
                ReportDotsPerMmLL.addView(reportDotsPerMmtextview);
                final EditText ReportDotsPerMmEditText = new EditText(properties.context);
                ReportDotsPerMmEditText.setText(dotsPerMmStr);
                ReportDotsPerMmEditText.setLayoutParams(rCtvPrm);
                ReportDotsPerMmEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                ReportDotsPerMmEditText.setSelectAllOnFocus(true);
                // Two digits cap the input at 99, while DotsPerMmOkListener accepts only 5 to 25.
                ReportDotsPerMmEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                ReportDotsPerMmLL.addView(ReportDotsPerMmEditText);
                // There is no unit label here; the density label itself describes the value.
                layout.addView(ReportDotsPerMmLL, rCtvPrm1);


                AlertBox.setView(layout);
                AlertBox.setPositiveButton(R.string.ok, null);
                AlertBox.setNegativeButton(R.string.cancel, null);
                AlertDialog dialog = AlertBox.create();
                dialog.setOnShowListener(new DotsPerMmDialogListener(this, dialog, ReportDotsPerMmEditText));
                dialog.show();

                break;
            }
            case R.id.textview_reportprop_barcodesize: {
                // The saved barcode size splits as width then height, as in "60X10". Both indexes
                // are read below, so the value must contain an "X".
                String[] str = AppPreferences.getDefaultReportBarcodeSize().split("X");
                AlertDialog.Builder AlertBox = new AlertDialog.Builder(properties.context);
                AlertBox.setTitle(R.string.report_barcodesize_update);

                LinearLayout.LayoutParams rCtvPrm = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm.setMargins(0, 0, 0, 0);

                LinearLayout.LayoutParams rCtvPrm1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm1.setMargins(0, 0, 0, 0);

                LinearLayout layout = new LinearLayout(properties.context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(50, 20, 50, 20);

                LinearLayout rSizeBarcodewidthLL = new LinearLayout(properties.context);
                rSizeBarcodewidthLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView barcodeWidthTextview = new TextView(properties.context);
                barcodeWidthTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                barcodeWidthTextview.setLayoutParams(rCtvPrm);
                barcodeWidthTextview.setText(R.string.width);
                rSizeBarcodewidthLL.addView(barcodeWidthTextview);
                final EditText barcodeWidthEditText = new EditText(properties.context);
                barcodeWidthEditText.setText(str[0]);
                barcodeWidthEditText.setLayoutParams(rCtvPrm);
                barcodeWidthEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                barcodeWidthEditText.setSelectAllOnFocus(true);
                // Width allows three digits, matching its OK range of 30 to 400.
                barcodeWidthEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                rSizeBarcodewidthLL.addView(barcodeWidthEditText);
                TextView mmBarcodeWidthTextView = new TextView(properties.context);
                mmBarcodeWidthTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                mmBarcodeWidthTextView.setText(R.string.mm);
                rSizeBarcodewidthLL.addView(mmBarcodeWidthTextView);
                layout.addView(rSizeBarcodewidthLL, rCtvPrm1);

                LinearLayout rSizeBarcodeheightLL = new LinearLayout(properties.context);
                rSizeBarcodeheightLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView BarcodeHeightTextview = new TextView(properties.context);
                BarcodeHeightTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                BarcodeHeightTextview.setLayoutParams(rCtvPrm);
                BarcodeHeightTextview.setText(R.string.height);
                rSizeBarcodeheightLL.addView(BarcodeHeightTextview);
                final EditText BarcodeHeightEditText = new EditText(properties.context);
                BarcodeHeightEditText.setText(str[1]);
                BarcodeHeightEditText.setLayoutParams(rCtvPrm);
                BarcodeHeightEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                BarcodeHeightEditText.setSelectAllOnFocus(true);
                // Height allows two digits, and its OK range is 5 to 20.
                BarcodeHeightEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                rSizeBarcodeheightLL.addView(BarcodeHeightEditText);
                TextView mmBarcodeHeightTextView = new TextView(properties.context);
                mmBarcodeHeightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                mmBarcodeHeightTextView.setText(R.string.mm);
                rSizeBarcodeheightLL.addView(mmBarcodeHeightTextView);
                layout.addView(rSizeBarcodeheightLL, rCtvPrm1);

                AlertBox.setView(layout);

                AlertBox.setPositiveButton(R.string.ok, null);
                AlertBox.setNegativeButton(R.string.cancel, null);
                AlertDialog dialog = AlertBox.create();
                // BarcodeSizeDialogListener receives both fields, so BarcodeSizeOkListener can
                // read them when OK is pressed.
                dialog.setOnShowListener(new BarcodeSizeDialogListener(this, dialog, barcodeWidthEditText, BarcodeHeightEditText));
                dialog.show();

                break;
            }
            case R.id.textview_reportprop_logosize: {
                // The saved logo size, such as "40X10", prefills width and height.
                // LogoSizeOkListener reads the same preference again to bound the new width.
                String[] str = AppPreferences.getDefaultReportLogoSize().split("X");
                AlertDialog.Builder AlertBox = new AlertDialog.Builder(properties.context);
                AlertBox.setTitle(R.string.report_reportlogo_update_size);

                LinearLayout.LayoutParams rCtvPrm = new LinearLayout.LayoutParams(200, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm.setMargins(0, 0, 0, 0);

                LinearLayout.LayoutParams rCtvPrm1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rCtvPrm1.setMargins(0, 0, 0, 0);

                LinearLayout layout = new LinearLayout(properties.context);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setPadding(50, 20, 50, 20);

                LinearLayout rSizeLogowidthLL = new LinearLayout(properties.context);
                rSizeLogowidthLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView logoWidthTextview = new TextView(properties.context);
                logoWidthTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                logoWidthTextview.setLayoutParams(rCtvPrm);
                logoWidthTextview.setText(R.string.width);
                rSizeLogowidthLL.addView(logoWidthTextview);
                final EditText logoWidthEditText = new EditText(properties.context);
                logoWidthEditText.setText(str[0]);
                logoWidthEditText.setLayoutParams(rCtvPrm);
                logoWidthEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                logoWidthEditText.setSelectAllOnFocus(true);
                // Width allows three digits. On OK it must lie between 5 and the currently saved
                // width.
                logoWidthEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                rSizeLogowidthLL.addView(logoWidthEditText);
                TextView mmLogoWidthTextView = new TextView(properties.context);
                mmLogoWidthTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                mmLogoWidthTextView.setText(R.string.mm);
                rSizeLogowidthLL.addView(mmLogoWidthTextView);
                layout.addView(rSizeLogowidthLL, rCtvPrm1);

                LinearLayout rSizeLogoheightLL = new LinearLayout(properties.context);
                rSizeLogoheightLL.setOrientation(LinearLayout.HORIZONTAL);
                TextView LogoHeightTextview = new TextView(properties.context);
                LogoHeightTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                LogoHeightTextview.setLayoutParams(rCtvPrm);
                LogoHeightTextview.setText(R.string.height);
                rSizeLogoheightLL.addView(LogoHeightTextview);
                final EditText LogoHeightEditText = new EditText(properties.context);
                LogoHeightEditText.setText(str[1]);
                LogoHeightEditText.setLayoutParams(rCtvPrm);
                LogoHeightEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                LogoHeightEditText.setSelectAllOnFocus(true);
                // Height allows two digits. On OK it must lie between 5 and 10.
                LogoHeightEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
                rSizeLogoheightLL.addView(LogoHeightEditText);
                TextView mmLogoHeightTextView = new TextView(properties.context);
                mmLogoHeightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                mmLogoHeightTextView.setText(R.string.mm);
                rSizeLogoheightLL.addView(mmLogoHeightTextView);
                layout.addView(rSizeLogoheightLL, rCtvPrm1);

                AlertBox.setView(layout);

                AlertBox.setPositiveButton(R.string.ok, null);
                AlertBox.setNegativeButton(R.string.cancel, null);
                AlertDialog dialog = AlertBox.create();
                // LogoSizeDialogListener receives both fields for LogoSizeOkListener to validate
                // and save.
                dialog.setOnShowListener(new LogoSizeDialogListener(this, dialog, logoWidthEditText, LogoHeightEditText));
                dialog.show();

                break;
            }
            case R.id.button_reportProp_showlogo: {
                // Reads the stored logo file. decodeFile returns null when the file is missing or
                // is not an image, and the ImageView then shows nothing.
                File f = new File(StoragePaths.logoFile);
                Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());

                AlertDialog.Builder alert = new AlertDialog.Builder(properties.context);
                alert.setTitle(R.string.report_reportlogo);
                // The image area fills the dialog, with 50-pixel gaps above and below.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                lp.setMargins(0, 50, 0, 50);
                LinearLayout ll = new LinearLayout(properties.context);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setGravity(Gravity.CENTER);
                ImageView imgView = new ImageView(properties.context);
                // CENTER shows the bitmap at its own pixel size without scaling, cropping it if it
                // is larger than the view.
                imgView.setScaleType(ImageView.ScaleType.CENTER);
                imgView.setImageBitmap(bmp);
                ll.addView(imgView, lp);
                alert.setView(ll);
                // There is only an OK button. LogoPreviewDialogListener makes it close the dialog.
                alert.setPositiveButton(R.string.ok, null);
                AlertDialog dialog = alert.create();
                dialog.setOnShowListener(new LogoPreviewDialogListener(this,dialog));
                dialog.show();

                break;
            }
            case R.id.button_reportProp_updatelogo: {
                // Asks any app that provides content for an image. The result arrives at
                // ReportProperties.onActivityResult under request code 101, where it is resized
                // and saved.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
                i.setType("image/*");
                i.putExtra("return-data", true);
                properties.startActivityForResult(i, 101);
                break;
            }
            case R.id.button_reportProp_samplereport_image: {
                try {
                    // The progress dialog is shown on the UI thread before the worker starts.
                    // SampleReportRunnable dismisses it on both success and failure.
                    final ProgressDialog progressDialog = new ProgressDialog(properties.context);
                    progressDialog.setMessage(AppLogger.getString(R.string.loading_dot));
                    progressDialog.show();
                    Runnable progressRunnable = new SampleReportRunnable(this, progressDialog);
                    // Each press starts a fresh thread. SampleReportRunnable needs this because it
                    // calls Looper.prepare, which is allowed only once per thread.
                    Thread mThread = new Thread(progressRunnable);
                    mThread.start();
                } catch (Exception e) {
                    AppLogger.logError("Exception while open With Action:", e);
                }
                break;
            }
            case R.id.button_reportProp_samplereport_openasxml: {
                // Opens SampleReport as a separate screen with request code 1001. As the last
                // case, it needs no break.
                Intent i = new Intent(v.getContext(), SampleReport.class);
                properties.startActivityForResult(i, 1001);
            }
        }
    }
}
