/*
 * Dialog button that closes the keyboard and passes the typed link, trimmed, to
 * CoreMapActivity.loadKMLLink.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.EditTextPlus;

/**
 * Load of the KML link dialog: downloads the link typed in and opens it.
 */
public class AddKmlLinkListener implements DialogInterface.OnClickListener {

	private final CoreMapActivity activity;
	private final EditTextPlus editText;

	public AddKmlLinkListener(CoreMapActivity activity, EditTextPlus editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.hideSoftKeyboard(editText.getWindowToken());
		// Leading and trailing whitespace is removed before the link is loaded; the second
		// argument is always true.
		activity.loadKMLLink(editText.getText().toString().trim(), true);
	}
}
