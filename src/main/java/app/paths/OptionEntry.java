/*
 * Mutable key and value pair that the option catalogs store one entry at a time.
 */
package app.paths;

public class OptionEntry {
    public String key;
    public String value;
}
