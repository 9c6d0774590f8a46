/*
 * Holds the description, title, expand and display views of one LayersAdapter group row. The
 * constructor assigns none of them, so they are set from outside.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.LayersAdapter;

/**
 * Group row views of LayersAdapter.
 */
public class GroupViewHolder {
    public TextView description;
    public TextView title;
    public ImageView expand;
    public ImageView display;

    public GroupViewHolder(LayersAdapter adapter) {
    }
}
