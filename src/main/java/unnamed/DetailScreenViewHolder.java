/*
 * Holds a row's title, description and display views. The fields start null and are set from
 * outside.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.DetailScreenListAdapter;

/**
 * Row views of DetailScreenListAdapter.
 */
public class DetailScreenViewHolder {
    public TextView title;
    public TextView desc;
    public ImageView display;

    public DetailScreenViewHolder(DetailScreenListAdapter adapter) {
    }
}
