/*
 * Holds the price text view of one row; the field starts null.
 */
package unnamed;

import android.widget.TextView;

import at.zenvebex.android.adapters.DonateListAdapter;

/**
 * Row view of DonateListAdapter.
 */
public class DonateViewHolder {
    public TextView price;

    public DonateViewHolder(DonateListAdapter adapter) {
    }
}
