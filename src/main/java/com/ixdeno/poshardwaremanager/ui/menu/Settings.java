/*
 * Shows a settings screen with two switches, one for debug logging and one for starting the web
 * server on device boot, and saves each change to the default shared preferences. onCreate
 * installs a handler before the base class runs. A message whose what is 1 builds the views
 * through setUpViews, and any other value closes the screen. Each switch starts from the value
 * AppPreferences reports, and both share one click listener that writes the switch's key and logs
 * the new state.
 */
package com.ixdeno.poshardwaremanager.ui.menu;

import app.util.AppLogger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.app.POSHardwareManager;

import app.printer.defaults.AppPreferences;
import ui.main.PermissionRequestActivity;

public class Settings extends PermissionRequestActivity {

    /**
     * Tells the two switches apart by view id. Each case reads the switch's checked state as the
     * listener runs, after the click has toggled it, so the saved value is the new position.
     */
    public View.OnClickListener settingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.switch_enabledebug_logs:
                    boolean isChecked_eDebugLog = ((Switch) v).isChecked();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(POSHardwareManager.appContext).edit();
                    editor.putBoolean("getSettingEnableDebugLog", isChecked_eDebugLog);
                    // commit writes synchronously, before the log line below reads the setting
                    // back through AppPreferences rather than taking it from the switch.
                    editor.commit();
                    AppLogger.logInfo(String.format("Debug Logs is \"%s\"", !AppPreferences.isEnableDebugLog() ? "disabled" : "enabled"));
                    break;
                case R.id.switch_autostartserveronboot:
                    boolean isChecked_aServerOnBoot = ((Switch) v).isChecked();
                    // Reuses the editor variable declared in the first case, because all cases of
                    // a switch share one scope.
                    editor = PreferenceManager.getDefaultSharedPreferences(POSHardwareManager.appContext).edit();
                    editor.putBoolean("getSettingAutoStartServer", isChecked_aServerOnBoot);
                    editor.commit();
                    AppLogger.logInfo(String.format("Auto Start Web Server on Device Boot is \"%s\"", !AppPreferences.isAutoStartServer() ? "disabled" : "enabled"));
                    break;
            }
        }
    };

    /**
     * Static and handed the activity so the handler can call it. It replaces the whole content
     * view, then wires the toolbar and both switches by id.
     */
    public static void setUpViews(final Settings settings) {
        settings.setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) settings.findViewById(R.id.toolbar_settings);
        settings.setSupportActionBar(toolbar);
        if (settings.getSupportActionBar() != null) {
            settings.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            settings.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        Switch enabledebug_logs = (Switch) settings.findViewById(R.id.switch_enabledebug_logs);
        enabledebug_logs.setChecked(AppPreferences.isEnableDebugLog());
        // Both switches use the same listener instance, which branches on the view id.
        enabledebug_logs.setOnClickListener(settings.settingsClickListener);


        Switch autostartserveronboot = (Switch) settings.findViewById(R.id.switch_autostartserveronboot);
        autostartserveronboot.setChecked(AppPreferences.isAutoStartServer());
        autostartserveronboot.setOnClickListener(settings.settingsClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the handler already exists while the base class's
        // onCreate runs.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    setUpViews(Settings.this);
                } else {
                    finish();
                }
            }
        };
        super.onCreate(savedInstanceState);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow, enabled in setUpViews, arrives as android.R.id.home and just
            // closes the screen.
            case android.R.id.home: {
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
