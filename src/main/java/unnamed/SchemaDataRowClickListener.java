/*
 * The adapter's listener is looked up at each tap, so a listener set after the row was built still
 * gets the event; with no listener set, the tap is ignored.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.adapters.SchemaDataAdapter;

/**
 * A tap on the row of a SchemaDataAdapter row; the holder in the view's tag
 * names the item.
 */
public class SchemaDataRowClickListener implements View.OnClickListener {
    private final SchemaDataAdapter adapter;

    public SchemaDataRowClickListener(SchemaDataAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        SchemaDataAdapter.SchemaDataAdapterListener listener = SchemaDataAdapter.getListener(adapter);
        if (listener != null) {
            // The view's tag must hold a SchemaDataViewHolder with its item set; any other tag
            // makes this cast throw.
            listener.onItemClick(((SchemaDataViewHolder) v.getTag()).item);
        }
    }
}
