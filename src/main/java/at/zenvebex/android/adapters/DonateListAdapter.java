/*
 * Binds a list of DonateItem entries to rows of the donate_list_item layout, showing only each
 * item's price; a holder stored in the row's tag keeps the looked-up TextView so recycled rows
 * skip findViewById.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.DonateItem;

import java.util.List;

import unnamed.DonateViewHolder;

public class DonateListAdapter extends ArrayAdapter<DonateItem> {
    private final Context context;

    public DonateListAdapter(Context context, List<DonateItem> donates) {
        super(context, R.layout.donate_list_item, donates);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DonateViewHolder holder;
        DonateItem item = getItem(position);
        // A new row is inflated only when no recycled view is offered; the holder attached here is
        // what the else branch reads back.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.donate_list_item, null);

            holder = new DonateViewHolder(this);
            holder.price = (TextView) convertView.findViewById(R.id.donate_price);

            convertView.setTag(holder);
        }
        else {
            holder = (DonateViewHolder) convertView.getTag();
        }

        // Set on every call, since a recycled row still shows the price of the item it last
        // displayed.
        holder.price.setText(item.getPrice());

        return convertView;
    }
}
