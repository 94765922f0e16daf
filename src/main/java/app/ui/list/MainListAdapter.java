/*
 * Turns a list of ListItem rows into views for an Android list, inflating a header layout or a
 * title-and-subtitle line layout for each position. The same list given to the ArrayAdapter
 * superclass is kept in items and read directly in getView, so both see the same entries.
 */
package app.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdeno.poshardwaremanager.R;

import java.util.ArrayList;

public class MainListAdapter extends ArrayAdapter<ListItem> {

    public ArrayList<ListItem> items;
    public LayoutInflater layoutInflater;
    /**
     * One shared LayoutParams object, given a top margin in the constructor, is applied to every
     * header's text view.
     */
    public LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public MainListAdapter(Context context, ArrayList<ListItem> showLobbyItems) {
        // Layout resource 0 is passed because getView inflates its own layouts instead of using
        // the superclass's default view creation.
        super(context, 0, showLobbyItems);
        // setMargins takes pixels, so the 10 is not scaled by screen density.
        this.headerParams.setMargins(0, 10, 0, 0);
        this.items = showLobbyItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call and convertView is never reused, so nothing set
        // on an earlier row, such as a hidden divider, carries over; a null entry returns
        // convertView as passed in, which may be null.
        ListItem itemData = items.get(position);

        if (itemData != null) {

            if (itemData.isHeader) {
                convertView = layoutInflater.inflate(R.layout.ui_mainlist_header, null);
                // Click and long-click handling is cleared so a header row does not react to taps
                // or long presses.
                convertView.setOnClickListener(null);
                convertView.setOnLongClickListener(null);
                convertView.setLongClickable(false);
                TextView textView = convertView.findViewById(R.id.ui_mainlist_header_text);
                textView.setText(itemData.title);
                textView.setTextColor(Color.rgb(50, 50, 50));
                textView.setLayoutParams(headerParams);
            } else {
                convertView = layoutInflater.inflate(R.layout.ui_mainlist_line, null);

                TextView title = convertView.findViewById(R.id.ui_mainlist_line_title);
                TextView subtitle = convertView.findViewById(R.id.ui_mainlist_line_subtitle);
                View divider = convertView.findViewById(R.id.ui_mainlist_line_text_divider);

                // Only hiding is needed because each line view is freshly inflated with the
                // divider in its layout's default state.
                if (!itemData.showDivider) {
                    divider.setVisibility(View.GONE);
                }

                // Title and subtitle are null-checked because findViewById returns null when the
                // layout lacks that id; the divider is not checked, so the line layout must
                // contain it.
                if (title != null) {
                    title.setText(itemData.title);
                    title.setTextColor(Color.rgb(60, 60, 60));
                }
                if (subtitle != null) {
                    subtitle.setText(itemData.subtitle);
                    subtitle.setTextColor(Color.rgb(150, 150, 150));
                }
            }
        }

        return convertView;
    }
}
