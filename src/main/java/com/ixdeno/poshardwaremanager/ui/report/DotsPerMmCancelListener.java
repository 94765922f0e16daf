/*
 * Closes the dots-per-mm dialog when its negative button is pressed. It reaches the dialog through
 * the listener that installed it.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.view.View;

public class DotsPerMmCancelListener implements View.OnClickListener {
    public final DotsPerMmDialogListener dialogListener;

    public DotsPerMmCancelListener(DotsPerMmDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
    }
}
