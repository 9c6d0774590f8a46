/*
 * Opens MetadataDialog's text editor. When text is saved, it is appended to the shared option
 * list, the spinner adapter is refreshed and the new entry is selected.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import at.zenvebex.android.fragments.MetadataDialog;

import java.util.List;

/**
 * Adds an entry to a field's option list and selects it.
 */
public class AddOptionClickListener implements View.OnClickListener {
	private final MetadataDialog dialog;
	private final List<String> options;
	private final ArrayAdapter<String> dataAdapter;
	private final Spinner spinnerOptions;

	public AddOptionClickListener(MetadataDialog dialog, List<String> options, ArrayAdapter<String> dataAdapter, Spinner spinnerOptions) {
		this.dialog = dialog;
		this.options = options;
		this.dataAdapter = dataAdapter;
		this.spinnerOptions = spinnerOptions;
	}

	@Override
	public void onClick(View v) {
		MetadataDialog.showTextEditor(dialog, new TextEditorListener() {
			@Override
			public void onTextSaved(String text) {
				// Empty text adds nothing. Otherwise the entry goes last, so with three options
				// already present it lands at index 3, which is options.size() - 1.
				if (text.length() > 0) {
					options.add(text);
					dataAdapter.notifyDataSetChanged();
					// Selection follows notifyDataSetChanged so that the spinner already knows the
					// new position.
					spinnerOptions.setSelection(options.size() - 1);
				}
			}
		}, null);
	}
}
