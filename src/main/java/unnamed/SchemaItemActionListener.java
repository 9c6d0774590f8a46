/*
 * Handles the three row actions of the schema list, each ending with the adapter redrawing.
 * Toggling and deleting write to the store at once, through the metadata dialog's KMLHelper.
 */
package unnamed;

import at.zenvebex.android.adapters.SchemaDataAdapter;
import at.zenvebex.android.entity.SchemaDataItem;
import at.zenvebex.android.fragments.MetadataDialog;

import java.util.List;

/**
 * Row actions of the schema list: edit a field, switch it on or off, delete it.
 */
public class SchemaItemActionListener implements SchemaDataAdapter.SchemaDataAdapterListener {
	private final MetadataDialog dialog;
	private final SchemaDataAdapter adapter;
	private final List<SchemaDataItem> items;

	public SchemaItemActionListener(MetadataDialog dialog, SchemaDataAdapter adapter, List<SchemaDataItem> items) {
		this.dialog = dialog;
		this.adapter = adapter;
		this.items = items;
	}

	@Override
	public void onItemClick(SchemaDataItem item) {
		// Passes the row's item, unlike the add button's null; on save, the list is not changed,
		// only redrawn.
		MetadataDialog.showDataItemEditor(dialog, new DataItemEditorListener() {
			@Override
			public void onSaved(SchemaDataItem item) {
				adapter.notifyDataSetChanged();
			}
		}, item);
	}

	@Override
	public void onActivateClick(SchemaDataItem item) {
		// Flipped in memory first, so putSchema stores the new state.
		item.setActive(!item.isActive());
		MetadataDialog.getKmlHelper(dialog).putSchema(item);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemDeleteClick(SchemaDataItem item) {
		// The store is updated first, then the list is changed, then the rows are redrawn.
		MetadataDialog.getKmlHelper(dialog).removeSchema(item.getId());
		items.remove(item);
		adapter.notifyDataSetChanged();
	}
}
