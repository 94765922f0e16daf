package ui.main;

import android.view.View;
import android.widget.Toast;

import app.util.AppLogger;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.ui.main.POSHardwareManager;

public class CopyrightClickListener implements View.OnClickListener {

    public final POSHardwareManager manager;

    public CopyrightClickListener(POSHardwareManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(View view) {
        // Uses the application context rather than the activity. Every click shows the text again
        // for the long duration.
        Toast.makeText(manager.getApplicationContext(), AppLogger.getString(R.string.copyright_trademark), Toast.LENGTH_LONG).show();
    }
}
