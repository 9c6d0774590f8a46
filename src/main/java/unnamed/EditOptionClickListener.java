/*
 * Edit button of the option list editor: it opens MetadataDialog's text editor with the selected
 * entry and writes the saved text back at the same index.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import at.zenvebex.android.fragments.MetadataDialog;

import java.util.List;

/**
 * Changes the selected entry of a field's option list.
 */
public class EditOptionClickListener implements View.OnClickListener {
	private final MetadataDialog dialog;
	private final Spinner spinnerOptions;
	private final List<String> options;
	private final ArrayAdapter<String> dataAdapter;

	public EditOptionClickListener(MetadataDialog dialog, Spinner spinnerOptions, List<String> options, ArrayAdapter<String> dataAdapter) {
		this.dialog = dialog;
		this.spinnerOptions = spinnerOptions;
		this.options = options;
		this.dataAdapter = dataAdapter;
	}

	@Override
	public void onClick(View v) {
		final int position = spinnerOptions.getSelectedItemPosition();
		// When nothing is selected, or the position is past the list's end, no editor opens.
		if (position < 0 || position >= options.size()) {
			return;
		}
		MetadataDialog.showTextEditor(dialog, new TextEditorListener() {
			@Override
			public void onTextSaved(String text) {
				// Empty text leaves the entry unchanged. The index used is the one captured before
				// the editor opened.
				if (text.length() > 0) {
					options.set(position, text);
					dataAdapter.notifyDataSetChanged();
				}
			}
		}, options.get(position));
	}
}
