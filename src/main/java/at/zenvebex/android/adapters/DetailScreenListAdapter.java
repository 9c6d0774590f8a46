/*
 * Presents ScreenDetailItem rows in a drag-and-drop list without moving the backing list: an order
 * array maps each shown position to an index in the underlying ArrayAdapter data. Every
 * position-based lookup, including getItem and therefore getView, goes through that array, and
 * onItemDrop rearranges only the array. getPosition hands out the array so a caller can read the
 * resulting order, while notifyDataSetChanged rebuilds it as the identity mapping, dropping any
 * rearrangement made since.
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
import at.zenvebex.android.entity.ScreenDetailItem;
import at.zenvebex.dragndroplist.DragNDropAdapter;
import at.zenvebex.dragndroplist.DragNDropListView;

import java.util.List;

import unnamed.DetailScreenViewHolder;

public class DetailScreenListAdapter extends ArrayAdapter<ScreenDetailItem> implements DragNDropAdapter {
    private final Context context;
    /**
     * order[shown position] is an index into the adapter's data; its length must match getCount,
     * which resetOrder ensures at construction and on every notifyDataSetChanged.
     */
    private int[] order;
    private int dragHandle;

    public DetailScreenListAdapter(Context context, List<ScreenDetailItem> screenDetails, int dragHandle) {
        super(context, R.layout.setting_detail_item, screenDetails);
        this.context = context;
        this.dragHandle = dragHandle;

        resetOrder(screenDetails.size());
    }

    /**
     * Builds a fresh identity mapping, e.g. length 3 gives {0, 1, 2}; a new array is allocated, so
     * references previously returned by getPosition keep their old contents.
     */
    private void resetOrder(int length) {
        order = new int[length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(order[position], convertView, parent);
    }

    @Override
    public ScreenDetailItem getItem(int position) {
        return super.getItem(order[position]);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(order[position]);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(order[position]);
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(order[position]);
    }

    @Override
    public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
    }

    /**
     * Moves the dragged entry from startPosition to endPosition by shifting the entries in between
     * one step toward the gap. With order {0,1,2,3}, dropping 0 on 2 shifts 1 and 2 left and gives
     * {1,2,0,3}; dropping 3 on 1 shifts 1 and 2 right and gives {0,3,1,2}. Equal positions run
     * neither loop and leave the array unchanged.
     */
    @Override
    public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
        // get selected item
        int selectedObject = order[startPosition];

        if (startPosition < endPosition) {
            for (int i = startPosition; i < endPosition; i++) {
                // move selected position
                order[i] = order[i + 1];
            }
        } else { // startPosition >= endPosition
            for (int i = startPosition; i > endPosition; i--) {
                // move selected position
                order[i] = order[i - 1];
            }
        }

        // move dragged item to it's position
        order[endPosition] = selectedObject;
    }

    /**
     * Returns the live array, not a copy, so the caller sees later drops but not the new array
     * made by a later notifyDataSetChanged.
     */
    public int[] getPosition() {
        return order;
    }

    /**
     * Resets to the identity because the item count may have changed; any reordering must be read
     * through getPosition before this is called.
     */
    public void notifyDataSetChanged() {
        resetOrder(getCount());
        super.notifyDataSetChanged();
    }

    @Override
    public int getDragHandler() {
        return dragHandle;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailScreenViewHolder holder;
        // Goes through the order mapping, so the row shows the item currently placed at this
        // position.
        final ScreenDetailItem item = getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.setting_detail_item, null);

            holder = new DetailScreenViewHolder(this);
            holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            holder.desc = (TextView) convertView.findViewById(android.R.id.text2);
            holder.display = (ImageView) convertView.findViewById(R.id.detail_display_toggle);

            convertView.setTag(holder);
        } else {
            holder = (DetailScreenViewHolder) convertView.getTag();
        }

        holder.title.setText(item.getTitle());
        holder.desc.setText(item.getSummary());
        holder.display.setImageResource(item.isDisplay() ? R.drawable.ic_checkbox : R.drawable.ic_checkbox_blank);
        // The toggle image carries its item as tag, so code handling a click on it can tell which
        // item the row shows.
        holder.display.setTag(item);

        return convertView;
    }
}
