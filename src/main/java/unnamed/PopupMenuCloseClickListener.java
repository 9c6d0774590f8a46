/*
 * Click handler that closes the PopupMenuDialog it was built with, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.PopupMenuDialog;

public class PopupMenuCloseClickListener implements View.OnClickListener {
	private final PopupMenuDialog dialog;

	public PopupMenuCloseClickListener(PopupMenuDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.close();
	}
}
