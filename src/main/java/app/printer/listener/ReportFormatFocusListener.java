package app.printer.listener;

import android.view.View;

import com.ixdeno.poshardwaremanager.ui.printer.AddPrinter;

/**
 * Gaining focus is ignored; only losing focus calls hideKeyboard on the owning AddPrinter.
 */
public class ReportFormatFocusListener implements View.OnFocusChangeListener {

    public final AddPrinter printer;

    public ReportFormatFocusListener(AddPrinter printer) {
            this.printer = printer;
            }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
            printer.hideKeyboard();
            }
            }
    }
