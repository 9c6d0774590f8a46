/*
 * Holds the title, desc and expandImg views of one OfflineMapAdapter group row. The constructor
 * sets none of them, so they are filled in from outside.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.OfflineMapAdapter;

/**
 * Group row views of OfflineMapAdapter.
 */
public class GroupViewHolder2 {
    public TextView title;
    public TextView desc;
    public ImageView expandImg;

    public GroupViewHolder2(OfflineMapAdapter adapter) {
    }
}
