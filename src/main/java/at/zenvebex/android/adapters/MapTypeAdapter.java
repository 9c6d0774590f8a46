/*
 * Lists map types via SimpleAdapter binding and then styles each row from its map: the checked
 * entry is highlighted, the offline entry gets its own background, and the description view is
 * shown only when the map has a "description" key.
 */
package at.zenvebex.android.adapters;

import at.zenvebex.android.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class MapTypeAdapter extends SimpleAdapter {
    private final List<? extends Map<String, ?>> items;
    private final Context context;

    public MapTypeAdapter(Context context, List<? extends Map<String, ?>> data, String[] from, int[] to) {
        super(context, data, R.layout.map_type_item, from, to);
        this.items = data;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // Attaches the map's "tag" value to the row so code holding the row can tell which map
        // type it shows.
        v.setTag(items.get(position).get("tag"));
        // Each map needs a Boolean under "checked"; when false, "title" must be non-null, since it
        // is compared with the localized offline label. A checked offline entry gets the selected
        // highlight.
        if ((Boolean) items.get(position).get("checked")) {
            v.setBackgroundResource(R.color.list_item_selected);
        }
        else if (items.get(position).get("title").equals(context.getString(R.string.map_type_offline))) {
            v.setBackgroundResource(R.drawable.row_bg_offline);
        }
        else {
            v.setBackgroundResource(R.drawable.row_bg_default);
        }
        if (items.get(position).containsKey("description")) {
            v.findViewById(R.id.setting_map_type_descriptation).setVisibility(View.VISIBLE);
        }
        else {
            v.findViewById(R.id.setting_map_type_descriptation).setVisibility(View.GONE);
        }
        return v;
    }
}
