package at.zenvebex.android.adapters;

import at.zenvebex.android.entity.SchemaDataItem;

/**
 * Callbacks for a row tap, the activate button and the delete button, each given that row's item.
 */
public interface SchemaDataAdapter$SchemaDataAdapterListener {
    void onItemClick(SchemaDataItem item);
    void onActivateClick(SchemaDataItem item);
    void onItemDeleteClick(SchemaDataItem item);
}
