/*
 * Closes the logo size dialog when its negative button is pressed. It uses the listener's dialog
 * reference.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.view.View;

public class LogoSizeCancelListener implements View.OnClickListener {
    public final LogoSizeDialogListener dialogListener;

    public LogoSizeCancelListener(LogoSizeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
    }
}
