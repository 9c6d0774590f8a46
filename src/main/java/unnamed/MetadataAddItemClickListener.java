/*
 * Button of the metadata dialog that adds a custom field to the dialog's ExtendedData through a
 * text editor prompt.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.ExtendedDataItem;
import at.zenvebex.android.fragments.MetadataDialog;

/**
 * Asks for the name of a field that is not in the schema and adds it with an empty value.
 */
public class MetadataAddItemClickListener implements View.OnClickListener {
	private final MetadataDialog dialog;

	public MetadataAddItemClickListener(MetadataDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		MetadataDialog.showTextEditor(dialog, new TextEditorListener() {
			@Override
			public void onTextSaved(String text) {
				ExtendedData extendedData = MetadataDialog.getExtendedData(dialog);
				// Empty names and names already present are ignored, so each key occurs only once
				// in the data.
				if (text.length() > 0 && !extendedData.containsKey(text)) {
					extendedData.add(new ExtendedDataItem(text, ""));
					// refreshItems runs before notifyDataSetChanged, so the adapter's rows already
					// include the new field when the list redraws.
					MetadataDialog.refreshItems(dialog);
					MetadataDialog.getAdapter(dialog).notifyDataSetChanged();
				}
			}
		}, null);
	}
}
