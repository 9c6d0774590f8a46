/*
 * Dialog button that hides the keyboard and hands the trimmed WMS link to
 * CoreMapActivity.showWmsDescription.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.EditTextPlus;

/**
 * Add of the WMS link dialog: reads the service's layers from the link typed in.
 */
public class AddWmsLayerListener implements DialogInterface.OnClickListener {

	private final CoreMapActivity activity;
	private final EditTextPlus editText;

	public AddWmsLayerListener(CoreMapActivity activity, EditTextPlus editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.hideSoftKeyboard(editText.getWindowToken());
		// The keyboard is hidden first, through the field's own window token, before the
		// description step begins.
		CoreMapActivity.showWmsDescription(activity, editText.getText().toString().trim());
	}
}
