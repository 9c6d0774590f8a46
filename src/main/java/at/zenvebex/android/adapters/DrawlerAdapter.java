/*
 * Drawer list adapter built on SimpleAdapter's from/to binding that also highlights the entry
 * whose map has "selected" set to true.
 */
package at.zenvebex.android.adapters;

import at.zenvebex.android.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class DrawlerAdapter extends SimpleAdapter {
    private final List<? extends Map<String, ?>> items;

    public DrawlerAdapter(Context context, List<? extends Map<String, ?>> items, String[] from, int[] to) {
        super(context, items, R.layout.drawler_list_item, from, to);
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // The key is optional, but when present its value must be a non-null Boolean or the cast
        // and unboxing fail; both branches set a background because rows are recycled.
        if (items.get(position).containsKey("selected") && (Boolean) items.get(position).get("selected"))
            v.setBackgroundResource(R.color.list_item_selected);
        else
            v.setBackgroundResource(R.drawable.row_bg_default);
        return v;
    }
}
