/*
 * Builds, on the first getInstance call, one shared catalog of three font options keyed 100, 200
 * and 300, whose labels come from string resources through AppLogger.getString. The method is
 * synchronized, so concurrent first calls fill the list only once, and every later call returns
 * the same object.
 */
package app.printer.catalog;

import app.util.AppLogger;

import app.paths.OptionEntry;

import com.ixdeno.poshardwaremanager.R;

public class FontNameCatalog extends OptionList{

    public static FontNameCatalog instance;

    public static synchronized FontNameCatalog getInstance(){
        if (instance == null){
            instance = new FontNameCatalog();
            OptionEntry option100 = new OptionEntry();
            option100.key = "100";
            option100.value = AppLogger.getString(R.string.font_sans_serif);
            instance.options.add(option100);

            OptionEntry option200 = new OptionEntry();
            option200.key = "200";
            option200.value = AppLogger.getString(R.string.font_arial);
            instance.options.add(option200);

            OptionEntry option300 = new OptionEntry();
            option300.key = "300";
            option300.value = AppLogger.getString(R.string.font_courier);
            instance.options.add(option300);

        }
        return instance;
    }

}
