/*
 * Hides the keyboard of the held HowToTest screen when the attached view loses focus; gaining
 * focus does nothing.
 */
package ui.howto;

import android.view.View;

import com.ixdeno.poshardwaremanager.ui.howto.HowToTest;

public class HowToFocusListener implements View.OnFocusChangeListener {

    public final HowToTest test;

    public HowToFocusListener(HowToTest test) {
        this.test = test;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(!hasFocus) {
            HowToTest.hideKeyboard(this.test);
        }
    }
}
