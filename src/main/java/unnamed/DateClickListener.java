/*
 * Click handler on a metadata row: it passes the row's current value to
 * MetadataAdapter.showDatePicker as the starting date and gets the choice back through a
 * DateSetCallback.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.adapters.MetadataAdapter;
import at.zenvebex.android.entity.ExtendedDataItem;

/**
 * Opens the date dialog for a date row; the picked date becomes the item's value.
 */
public class DateClickListener implements View.OnClickListener {
    private final MetadataAdapter adapter;
    private final ExtendedDataItem item;

    public DateClickListener(MetadataAdapter adapter, ExtendedDataItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        MetadataAdapter.showDatePicker(adapter, new DateSetCallback() {
            @Override
            public void onDateSet(String date) {
                // The value is written into the item itself, and the adapter redraws the row.
                item.setValue(date);
                adapter.notifyDataSetChanged();
            }
        }, item.getValue());
    }
}
