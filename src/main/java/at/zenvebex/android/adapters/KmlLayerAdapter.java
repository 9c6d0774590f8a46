/*
 * Shows KML layers as rows with the layer URL and a checkbox image reflecting whether the layer is
 * selected. One click handler is shared by every checkbox, and each checkbox carries its
 * KmlLayerItem as tag, so clicks can be routed to the listener registered through
 * setOnCheckboxClickListener.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.KmlLayerItem;

import java.util.List;

import unnamed.CheckboxClickHandler;
import unnamed.KmlLayerViewHolder;

public class KmlLayerAdapter extends ArrayAdapter<KmlLayerItem> {
    private LayoutInflater inflater;
    private OnCheckboxClickListener checkboxListener;
    /**
     * Created once per adapter and attached to each bound checkbox, instead of a new listener per
     * row.
     */
    private View.OnClickListener checkboxClickHandler = new CheckboxClickHandler(this);

    public KmlLayerAdapter(Context context, List<KmlLayerItem> layers) {
        super(context, R.layout.kml_layer_item, layers);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KmlLayerViewHolder holder;

        if (convertView == null) {
            // Inflating against the parent without attaching lets the row take layout params
            // suited to the list.
            convertView = inflater.inflate(R.layout.kml_layer_item, parent, false);

            holder = new KmlLayerViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.kml_layer_title);
            holder.display = (ImageView) convertView.findViewById(R.id.kml_layer_display);
            convertView.setTag(holder);

        } else {
            holder = (KmlLayerViewHolder) convertView.getTag();
        }

        final KmlLayerItem item = getItem(position);

        holder.title.setText(item.getKmlUrl());
        holder.display.setImageResource(item.isSelected() ? R.drawable.ic_checkbox : R.drawable.ic_checkbox_blank);
        // Reset on every bind because a recycled checkbox would otherwise still point at its
        // previous item.
        holder.display.setTag(item);
        holder.display.setOnClickListener(checkboxClickHandler);

        return convertView;

    }

    public void setOnCheckboxClickListener(OnCheckboxClickListener listener) {
        checkboxListener = listener;
    }

    /**
     * Static accessor for the registered listener, which is null until setOnCheckboxClickListener
     * is called.
     */
    public static OnCheckboxClickListener getCheckboxClickListener(KmlLayerAdapter context) {
        return context.checkboxListener;
    }

    public static interface OnCheckboxClickListener {

        public void onCheckboxClick(KmlLayerItem item);
    }
}
