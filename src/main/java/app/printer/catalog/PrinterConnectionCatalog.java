/*
 * Lazily creates one shared catalog of three printer connection types, keyed "100", "200" and
 * "300" for Bluetooth, network and USB, with labels read from string resources through
 * AppLogger.getString.
 */
package app.printer.catalog;

import app.util.AppLogger;

import app.paths.OptionEntry;

import com.ixdeno.poshardwaremanager.R;

public class PrinterConnectionCatalog extends OptionList {

    public static PrinterConnectionCatalog instance;

    /**
     * Labels are resolved only on the first call and then cached, so a later language change does
     * not alter them; synchronization keeps a single instance that is filled once.
     */
    public static synchronized PrinterConnectionCatalog getInstance(){
        if (instance == null){
            instance = new PrinterConnectionCatalog();
            OptionEntry option100 = new OptionEntry();
            option100.key = "100";
            option100.value = AppLogger.getString(R.string.bluetooth);
            instance.options.add(option100);

            OptionEntry option200 = new OptionEntry();
            option200.key = "200";
            option200.value = AppLogger.getString(R.string.network);
            instance.options.add(option200);

            OptionEntry option300 = new OptionEntry();
            option300.key = "300";
            option300.value = AppLogger.getString(R.string.usb);
            instance.options.add(option300);

        }
        return instance;
    }

}
