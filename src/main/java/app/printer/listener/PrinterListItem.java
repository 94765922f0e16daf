/*
 * Immutable row model for the printer list: PrinterListItemClickListener treats id "0" as the
 * add-new row, and PrinterListAdapter uses the two flags to show or hide the image and divider.
 */
package app.printer.listener;

public class PrinterListItem {
    public final String id;
    public final String title;
    public final String subtitle;
    public final boolean imageVisible;
    public final boolean dividerVisible;

    public PrinterListItem(String id, String title, String subtitle, boolean imageVisible, boolean dividerVisible) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.imageVisible = imageVisible;
        this.dividerVisible = dividerVisible;
    }
}
