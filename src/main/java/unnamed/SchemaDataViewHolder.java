/*
 * Plain holder kept in a row view's tag; the three schema row click listeners read item from it to
 * know which row was tapped.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.adapters.SchemaDataAdapter;
import at.zenvebex.android.entity.SchemaDataItem;

/**
 * Row views of SchemaDataAdapter and the item bound to them.
 */
public class SchemaDataViewHolder {
    public TextView nameView;
    public TextView displayNameView;
    public ImageView activateView;
    public ImageView deleteView;
    /**
     * Must match the row it is shown in, since the click listeners pass it on as is.
     */
    public SchemaDataItem item;

    public SchemaDataViewHolder(SchemaDataAdapter adapter) {
    }
}
