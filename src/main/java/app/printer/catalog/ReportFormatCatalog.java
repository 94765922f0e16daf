/*
 * Builds, on the first getInstance call, one shared catalog of the two report formats with labels
 * from string resources. Its keys are 0 and 1 rather than the hundreds used by the other catalogs,
 * and later calls return the same filled object.
 */
package app.printer.catalog;

import app.util.AppLogger;

import app.paths.OptionEntry;

import com.ixdeno.poshardwaremanager.R;

public class ReportFormatCatalog extends OptionList {

    public static ReportFormatCatalog instance;

    public static synchronized ReportFormatCatalog getInstance(){
        if (instance == null){
            instance = new ReportFormatCatalog();
            OptionEntry option100 = new OptionEntry();
            option100.key = "0";
            option100.value = AppLogger.getString(R.string.text);
            instance.options.add(option100);

            OptionEntry option200 = new OptionEntry();
            option200.key = "1";
            option200.value = AppLogger.getString(R.string.image);
            instance.options.add(option200);
        }
        return instance;
    }



}
