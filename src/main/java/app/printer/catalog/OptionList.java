/*
 * Holds an ordered list of key and value options and answers lookups by position, by key and for
 * all values, logging any exception and returning null or the list gathered so far instead of
 * throwing.
 */
package app.printer.catalog;

import app.util.AppLogger;

import app.paths.OptionEntry;

import java.util.ArrayList;
import java.util.List;

public abstract class OptionList {

    public List<OptionEntry> options = new ArrayList<>();

    /**
     * An out-of-range position throws inside the try, is logged and yields null, e.g. getKey(3) on
     * a three-entry list.
     */
    public String getKey(int position){
        String returningString = null;
        try {
            returningString = options.get(position).key;
        } catch (Exception e){
            AppLogger.logError("Exception while getting getKeyByPosition:",e);
        }
        return returningString;
    }

    /**
     * Returns the value of the first entry whose key equals the argument; no match or a null
     * argument gives null, and reaching an entry with a null key throws, is logged and also gives
     * null.
     */
    public String getValue(String key){
        String returningString = null;
        try {
            for (OptionEntry optionEntry : options) {
                if (optionEntry.key.equals(key)) {
                    returningString = optionEntry.value;
                    break;
                }
            }
        } catch (Exception e){
            AppLogger.logError("Exception while getting getInstance().getValueByKey:",e);
        }
        return returningString;
    }

    /**
     * Values come back in list order, including null ones, in a new list, so changing the result
     * leaves options untouched.
     */
    public List<String> getValues(){
        List<String> stringList = new ArrayList<>();
        try {
            for (OptionEntry optionEntry : options) {
                stringList.add(optionEntry.value);
            }
        } catch (Exception e){
            AppLogger.logError("Exception while getting getStringList:",e);
        }
        return stringList;
    }


}
