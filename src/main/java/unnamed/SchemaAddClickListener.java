/*
 * Add button of the schema list: it opens the data item editor and, when the editor reports a
 * saved item, appends it to the list and has the adapter redraw.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.adapters.SchemaDataAdapter;
import at.zenvebex.android.entity.SchemaDataItem;
import at.zenvebex.android.fragments.MetadataDialog;

import java.util.List;

public class SchemaAddClickListener implements View.OnClickListener {
	private final MetadataDialog dialog;
	private final List<SchemaDataItem> items;
	private final SchemaDataAdapter adapter;

	public SchemaAddClickListener(MetadataDialog dialog, List<SchemaDataItem> items, SchemaDataAdapter adapter) {
		this.dialog = dialog;
		this.items = items;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		// null takes the place of the item that SchemaItemActionListener passes when editing a
		// row.
		MetadataDialog.showDataItemEditor(dialog, new DataItemEditorListener() {
			@Override
			public void onSaved(SchemaDataItem item) {
				items.add(item);
				adapter.notifyDataSetChanged();
			}
		}, null);
	}
}
