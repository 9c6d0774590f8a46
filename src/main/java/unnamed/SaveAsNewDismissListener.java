/*
 * Cancel handler for the save as dialog: it hides the soft keyboard, using the name field's window
 * token to say which window's input to close.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.EditTextPlus;

/**
 * Hides the keyboard when the save as dialog is cancelled.
 */
public class SaveAsNewDismissListener implements DialogInterface.OnCancelListener {

	private final CoreMapActivity activity;
	private final EditTextPlus editText;

	public SaveAsNewDismissListener(CoreMapActivity activity, EditTextPlus editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.hideSoftKeyboard(editText.getWindowToken());
	}
}
