/*
 * Any click on the view this is attached to dismisses the given AlertDialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import at.zenvebex.android.CoreMapActivity;

public class IconDialogCloseListener implements View.OnClickListener {

	private final AlertDialog dialog;

	public IconDialogCloseListener(CoreMapActivity activity, AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
