/*
 * Closes the font size dialog when its negative button is pressed. It reaches the dialog through
 * the listener holding it.
 */
package com.ixdeno.poshardwaremanager.ui.report;

import android.view.View;

public class FontSizeCancelListener implements View.OnClickListener {
    public final FontSizeDialogListener dialogListener;

    public FontSizeCancelListener(FontSizeDialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        dialogListener.dialog.dismiss();
    }
}
