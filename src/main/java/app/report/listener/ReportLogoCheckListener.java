/*
 * Each toggle of the report logo checkbox is stored at once in the app's default shared
 * preferences under getDefaultAddLogoToReport.
 */
package app.report.listener;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;

import com.ixdeno.poshardwaremanager.app.POSHardwareManager;
import com.ixdeno.poshardwaremanager.ui.report.ReportProperties;

public class ReportLogoCheckListener implements CompoundButton.OnCheckedChangeListener {


    public ReportLogoCheckListener(ReportProperties properties){
    }


    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(POSHardwareManager.appContext);
        SharedPreferences.Editor edit=sharedPreferences.edit();
        edit.putBoolean("getDefaultAddLogoToReport",isChecked);
        // commit blocks until the write finishes, unlike apply, so a read made right after the
        // toggle sees the new value.
        edit.commit();
    }
}
