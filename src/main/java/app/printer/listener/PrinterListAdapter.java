/*
 * Renders each PrinterListItem as a row inflated from ui_printerlist, filling the title and
 * subtitle and setting the divider and image areas from the item's two flags. The list passed to
 * the constructor is also kept in items, and getView reads from it by position.
 */
package app.printer.listener;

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

public class PrinterListAdapter extends ArrayAdapter<PrinterListItem> {


        public ArrayList<PrinterListItem> items;
        public LayoutInflater inflater;
        public LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(-2, -2);

        /**
         * Passes 0 as the layout resource because getView inflates each row itself; the margins
         * here give itemLayoutParams a 10-pixel top offset.
         */
        public PrinterListAdapter(Context context, ArrayList<PrinterListItem> printerList) {
            super(context, 0, printerList);
            itemLayoutParams.setMargins(0, 10, 0, 0);
            items = printerList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            PrinterListItem item = items.get(position);

            // A null entry skips all binding and returns convertView unchanged, which may itself
            // be null.
            if (item != null) {

                    view = inflater.inflate(R.layout.ui_printerlist, null);

                    TextView titleView = (TextView) view.findViewById(R.id.ui_printerlist_title);
                    TextView subtitleView = (TextView) view.findViewById(R.id.ui_printerlist_subtitle);
                    LinearLayout dividerLayout = (LinearLayout) view.findViewById(R.id.ui_printerlist_divider_layout);

                    LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.ui_printerlist_imagelayout);

                if(!item.dividerVisible)
                {
                    // INVISIBLE hides the divider but keeps its space in the row, unlike GONE.
                    dividerLayout.setVisibility(view.INVISIBLE);
                }

                if (titleView != null)
                {
                    titleView.setText(item.title);
                    titleView.setTextColor(Color.rgb(60, 60, 60));
                }
                // An empty subtitle is hidden with GONE so the row takes no space for it; a null
                // subtitle is not equal to "" and goes to setText.
                if (subtitleView != null && !"".equals(item.subtitle)) {
                    subtitleView.setText(item.subtitle);
                    subtitleView.setTextColor(Color.rgb(150, 150, 150));

                }
                else {
                    subtitleView.setVisibility(View.GONE);
                }

                if (item.imageVisible)
                {
                    imageLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    imageLayout.setVisibility(View.INVISIBLE);
                }
            }

            return view;
        }



}
