/*
 * Closes the report size dialog when its negative button is pressed. It reaches the dialog through
 * the listener that installed it.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.view.View;

public class ReportSizeCancelListener implements View.OnClickListener {
    public final ReportSizeDialogListener dialogListener;

    public ReportSizeCancelListener(ReportSizeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
    }
}
