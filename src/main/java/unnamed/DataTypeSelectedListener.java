/*
 * Reacts to the data type spinner of the schema field editor by switching the options panel on or
 * off.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import at.zenvebex.android.fragments.MetadataDialog;

/**
 * The option list of a schema field is shown only for data type 3.
 */
public class DataTypeSelectedListener implements AdapterView.OnItemSelectedListener {
	private final View layoutOptions;

	public DataTypeSelectedListener(MetadataDialog dialog, View layoutOptions, Spinner spinner) {
		this.layoutOptions = layoutOptions;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// GONE rather than INVISIBLE, so the hidden panel leaves no empty space in the layout.
		layoutOptions.setVisibility(position == 3 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
