/*
 * Shows placemark entries, each a HashMap, as rows with a title and an icon in the
 * file_choose_item layout, caching the two child views in a holder kept in the row's tag.
 */
package at.zenvebex.android.adapters;

import at.zenvebex.android.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import unnamed.PlacemarkViewHolder;

public class FileChoose2CopyPlacermarkAdapter extends ArrayAdapter<HashMap<String, Object>> {
    private final Context context;

    public FileChoose2CopyPlacermarkAdapter(Context context, List<HashMap<String, Object>> placemarks) {
        super(context, R.layout.file_choose_item, placemarks);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlacemarkViewHolder holder;
        HashMap<String, Object> item = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.file_choose_item, null);

            holder = new PlacemarkViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.file_title);
            holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);

            // Stores the holder so later calls handed this recycled view skip the view lookups.
            convertView.setTag(holder);
        }
        else {
            holder = (PlacemarkViewHolder) convertView.getTag();
        }

        // Each map must hold a String under "title" and a non-null Integer drawable resource id
        // under "icon"; any other type fails the cast, and a missing "icon" fails on unboxing.
        holder.title.setText((String) item.get("title"));
        holder.icon.setImageResource((Integer) item.get("icon"));

        return convertView;
    }
}
