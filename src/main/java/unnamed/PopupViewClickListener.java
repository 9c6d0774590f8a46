/*
 * Holds the PopupDialog it was built with and calls close on every click, whatever view is passed.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.PopupDialog;

/**
 * A tap anywhere on the popup closes it.
 */
public class PopupViewClickListener implements View.OnClickListener {
	private final PopupDialog dialog;

	public PopupViewClickListener(PopupDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.close();
	}
}
