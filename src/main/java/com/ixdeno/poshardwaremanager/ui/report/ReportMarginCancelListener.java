/*
 * Closes the margin dialog when its negative button is pressed. It reaches the dialog through the
 * listener that installed it.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.view.View;

public class ReportMarginCancelListener implements View.OnClickListener {
    public final ReportMarginDialogListener dialogListener;

    public ReportMarginCancelListener(ReportMarginDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
    }
}
