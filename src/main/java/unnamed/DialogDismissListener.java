/*
 * Click handler that closes the given dialog on any click, with no other effect.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

import at.zenvebex.android.CoreMapActivity;

public class DialogDismissListener implements View.OnClickListener {

	private final Dialog dialog;

	public DialogDismissListener(CoreMapActivity activity, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
