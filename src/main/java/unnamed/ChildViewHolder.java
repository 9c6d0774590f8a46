/*
 * View holder for a LayersAdapter child row; the constructor keeps nothing, so the creator assigns
 * the fields.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.LayersAdapter;

/**
 * Child row views of LayersAdapter.
 */
public class ChildViewHolder {
    public TextView description;
    public TextView title;
    public ImageView display;

    public ChildViewHolder(LayersAdapter adapter) {
    }
}
