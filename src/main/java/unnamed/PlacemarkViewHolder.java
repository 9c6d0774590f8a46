/*
 * Plain holder of one row's title text and icon image; the public fields are null until assigned.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.FileChoose2CopyPlacermarkAdapter;

/**
 * Row views of FileChoose2CopyPlacermarkAdapter.
 */
public class PlacemarkViewHolder {
    public TextView title;
    public ImageView icon;

    public PlacemarkViewHolder(FileChoose2CopyPlacermarkAdapter adapter) {
    }
}
