/*
 * Save button of MetadataDialog's text editor: passes the typed text, trimmed, to the listener,
 * then closes the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import at.zenvebex.android.fragments.MetadataDialog;
import at.zenvebex.android.ui.EditTextPlus;

public class TextEditorSaveClickListener implements View.OnClickListener {
	private final EditTextPlus editText;
	private final TextEditorListener listener;
	private final AlertDialog alertDialog;

	public TextEditorSaveClickListener(MetadataDialog dialog, EditTextPlus editText, TextEditorListener listener, AlertDialog alertDialog) {
		this.editText = editText;
		this.listener = listener;
		this.alertDialog = alertDialog;
	}

	@Override
	public void onClick(View v) {
		// A null listener still closes the dialog, and the text is dropped. Example: "  note "
		// arrives as "note".
		if (listener != null) {
			listener.onTextSaved(editText.getText().toString().trim());
		}
		alertDialog.dismiss();
	}
}
