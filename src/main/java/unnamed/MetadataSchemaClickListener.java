/*
 * Button in the metadata dialog that opens its schema dialog through the dialog's static helper.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.MetadataDialog;

public class MetadataSchemaClickListener implements View.OnClickListener {
	private final MetadataDialog dialog;

	public MetadataSchemaClickListener(MetadataDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		MetadataDialog.showSchemaDialog(dialog);
	}
}
