/*
 * Save button of the schema field editor. It reads the trimmed display name, the spinner position
 * as data type, and the option list as Gson JSON, writes the field through the dialog's KMLHelper,
 * and closes the editor.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.SchemaDataItem;
import at.zenvebex.android.fragments.MetadataDialog;
import at.zenvebex.android.ui.EditTextPlus;

import java.util.List;

/**
 * Stores a schema field. A new field is named after its display name (see normalizeName) and is
 * refused while a field of that name exists; an edited field keeps its name.
 */
public class DataItemSaveClickListener implements View.OnClickListener {
	private final MetadataDialog dialog;
	private final EditTextPlus nameView;
	private final Spinner spinner;
	private final List<String> options;
	private final SchemaDataItem item;
	private final DataItemEditorListener listener;
	private final AlertDialog alertDialog;

	public DataItemSaveClickListener(MetadataDialog dialog, EditTextPlus nameView, Spinner spinner, List<String> options,
									 SchemaDataItem item, DataItemEditorListener listener, AlertDialog alertDialog) {
		this.dialog = dialog;
		this.nameView = nameView;
		this.spinner = spinner;
		this.options = options;
		this.item = item;
		this.listener = listener;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		String displayName = nameView.getText().toString().trim();
		KMLHelper kmlHelper = MetadataDialog.getKmlHelper(dialog);
		// A null item means a new field is being created; otherwise the given item is updated in
		// place.
		SchemaDataItem schemaItem = item;
		if (schemaItem == null) {
			String name = MetadataDialog.normalizeName(displayName);
			// An empty normalized name or one already taken sets the name error on the text box
			// and returns, so the editor stays open.
			if (name.length() == 0 || kmlHelper.schemaExists(name)) {
				nameView.setError(nameView.getContext().getString(R.string.waypoint_error_name));
				return;
			}
			schemaItem = new SchemaDataItem();
			schemaItem.setName(name);
		}
		schemaItem.setDisplayName(displayName);
		// The spinner index is stored as the type, so the order of the spinner's entries fixes the
		// stored type numbers.
		schemaItem.setDataType(spinner.getSelectedItemPosition());
		schemaItem.setOptions(MetadataDialog.getGson(dialog).toJson(options));
		long id = kmlHelper.putSchema(schemaItem);
		// A non-positive id counts as a failed write: the listener is not told, but the editor
		// still closes.
		if (id > 0) {
			schemaItem.setId(id);
			if (listener != null) {
				listener.onSaved(schemaItem);
			}
		}
		alertDialog.dismiss();
	}
}
