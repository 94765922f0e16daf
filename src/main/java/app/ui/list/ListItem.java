/*
 * Immutable row description for the main list: either a header that shows only its title, or a
 * line with title, subtitle and an optional divider, each carrying a key.
 */
package app.ui.list;

public class ListItem {
    public final boolean isHeader;
    public final String key;
    public final String title;
    public final String subtitle;
    public final boolean showDivider;

    public ListItem(boolean isHeader, String key, String title, String subtitle, boolean showDivider){
        this.isHeader = isHeader;
        this.key = key;
        this.title = title;
        this.subtitle = subtitle;
        this.showDivider = showDivider;
    }

}
