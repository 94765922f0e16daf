/*
 * Routes clicks on the main menu list to screens by the clicked item's key. The adapter position
 * indexes manager.menuItems directly, so that list must keep the same order as the adapter's rows.
 * Header rows are ignored. Keys 2001, 2002, 2003, 2005 and 2006 each start an activity for result,
 * 2004 only shows a toast, and any other key does nothing.
 */
package ui.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.util.AppLogger;

import app.ui.list.ListItem;

import com.ixdeno.poshardwaremanager.R;
import com.ixdeno.poshardwaremanager.ui.howto.HowToSetup;
import com.ixdeno.poshardwaremanager.ui.howto.HowToTest;
import com.ixdeno.poshardwaremanager.ui.main.POSHardwareManager;
import com.ixdeno.poshardwaremanager.ui.printer.PrinterActivity;
import com.ixdeno.poshardwaremanager.ui.report.ReportProperties;
import com.ixdeno.poshardwaremanager.ui.webserver.WebServerActivity;

public class MenuItemClickListener implements AdapterView.OnItemClickListener {

    public final POSHardwareManager manager;

    public MenuItemClickListener(POSHardwareManager manager) {
        this.manager = manager;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (!manager.menuItems.get(i).isHeader) {
            ListItem model = manager.menuItems.get(i);
            if (model.key.equals("2001")) {
                // The request code is the same number as the menu key, so a returning screen can
                // be matched to the entry that opened it.
                manager.startActivityForResult(new Intent(manager.context, WebServerActivity.class), 2001);
            } else if (model.key.equals("2002")) {
                manager.startActivityForResult(new Intent(manager.context, ReportProperties.class), 2002);
            } else if (model.key.equals("2003")) {
                manager.startActivityForResult(new Intent(manager.context, PrinterActivity.class), 2003);
            } else if (model.key.equals("2004")) {
                Toast.makeText(manager.context, AppLogger.getString(R.string.rfid_view), Toast.LENGTH_LONG).show();
            } else if (model.key.equals("2005")) {
                manager.startActivityForResult(new Intent(manager.context, HowToSetup.class), 2005);
            } else if (model.key.equals("2006")) {
                manager.startActivityForResult(new Intent(manager.context, HowToTest.class), 2006);
            }
        }
    }
}
