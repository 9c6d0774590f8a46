/*
 * Plain holder of one child row's title, description and icon views; the public fields are null
 * until they are assigned.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.PlacemarkExampleListAdapter;

/**
 * Child row views of PlacemarkExampleListAdapter.
 */
public class PlacemarkViewHolder2 {
    public TextView title;
    public TextView description;
    public ImageView icon;

    public PlacemarkViewHolder2(PlacemarkExampleListAdapter adapter) {
    }
}
