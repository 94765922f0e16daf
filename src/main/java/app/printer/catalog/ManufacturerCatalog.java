/*
 * Builds, on the first getInstance call, one shared catalog of printer manufacturers keyed 100,
 * 200 and 300, the keys that PrinterConfig.manufacturer stores and AppLogger.openCashDrawer tests.
 * Labels are read from string resources once, so the application context must already be set, and
 * synchronization stops concurrent first calls from building the catalog twice.
 */
package app.printer.catalog;

import app.util.AppLogger;

import app.paths.OptionEntry;

import com.ixdeno.poshardwaremanager.R;

public class ManufacturerCatalog extends OptionList{

    public static ManufacturerCatalog instance;

    public static synchronized ManufacturerCatalog getInstance(){
        if (instance == null){
            instance = new ManufacturerCatalog();
            OptionEntry option100 = new OptionEntry();
            option100.key = "100";
            option100.value = AppLogger.getString(R.string.printer_generic);
            instance.options.add(option100);

            OptionEntry option200 = new OptionEntry();
            option200.key = "200";
            option200.value = AppLogger.getString(R.string.printer_casio);
            instance.options.add(option200);

            OptionEntry option300 = new OptionEntry();
            option300.key = "300";
            option300.value = AppLogger.getString(R.string.printer_Zebra);
            instance.options.add(option300);
        }
        return instance;
    }

}
