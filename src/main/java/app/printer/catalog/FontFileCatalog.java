/*
 * Lazily creates one shared catalog that maps the string keys "100", "200" and "300" to font file
 * paths, added in that order so list position and key line up; lookups use the inherited
 * OptionList methods.
 */
package app.printer.catalog;

import app.paths.OptionEntry;

public class FontFileCatalog extends OptionList {

    public static FontFileCatalog instance;

    /**
     * Synchronized so two first callers cannot both build and fill the list; later calls return
     * the same filled instance, e.g. getKey(1) gives "200" and getValue("200") gives
     * "fonts/arial.ttf".
     */
    public static synchronized FontFileCatalog getInstance(){
        if (instance == null){
            instance = new FontFileCatalog();
            OptionEntry option100 = new OptionEntry();
            option100.key = "100";
            option100.value = "fonts/sansserif.ttf";
            instance.options.add(option100);

            OptionEntry option200 = new OptionEntry();
            option200.key = "200";
            option200.value = "fonts/arial.ttf";
            instance.options.add(option200);

            OptionEntry option300 = new OptionEntry();
            option300.key = "300";
            option300.value = "fonts/courier.ttf";
            instance.options.add(option300);
        }
        return instance;
    }

}
