/*
 * Delete button of the option list editor: it removes the entry at the options spinner's selected
 * position from the shared list and notifies the spinner's adapter.
 */
package unnamed;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import at.zenvebex.android.fragments.MetadataDialog;

import java.util.List;

/**
 * Removes the selected entry of a field's option list.
 */
public class DeleteOptionClickListener implements View.OnClickListener {
	private final Spinner spinnerOptions;
	private final List<String> options;
	private final ArrayAdapter<String> dataAdapter;

	public DeleteOptionClickListener(MetadataDialog dialog, Spinner spinnerOptions, List<String> options, ArrayAdapter<String> dataAdapter) {
		this.spinnerOptions = spinnerOptions;
		this.options = options;
		this.dataAdapter = dataAdapter;
	}

	@Override
	public void onClick(View v) {
		int position = spinnerOptions.getSelectedItemPosition();
		// With no selection the position is negative; that and a position past the list's end both
		// leave the list unchanged.
		if (position >= 0 && position < options.size()) {
			options.remove(position);
			dataAdapter.notifyDataSetChanged();
		}
	}
}
