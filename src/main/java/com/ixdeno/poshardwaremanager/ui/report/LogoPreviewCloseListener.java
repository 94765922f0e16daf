/*
 * Closes the logo preview dialog when its OK button is pressed. It uses the dialog held by the
 * preview listener.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.view.View;

public class LogoPreviewCloseListener implements View.OnClickListener {
    public final LogoPreviewDialogListener dialogListener;

    public LogoPreviewCloseListener(LogoPreviewDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
    }
}
