/*
 * Holds the title and display views of one KmlLayerAdapter row; they are set from outside.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.KmlLayerAdapter;

/**
 * Row views of KmlLayerAdapter.
 */
public class KmlLayerViewHolder {
    public TextView title;
    public ImageView display;

    public KmlLayerViewHolder(KmlLayerAdapter adapter) {
    }
}
