/*
 * Each instance carries one item id and acts on the PopupMenuDialog it was built with.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.PopupMenuDialog;

/**
 * Remembers the chosen item, which the menu shows first next time, closes the menu unless it is
 * kept open permanently, and runs the item.
 */
public class PopupMenuItemClickListener implements View.OnClickListener {
	private final PopupMenuDialog dialog;
	private final int itemId;

	public PopupMenuItemClickListener(PopupMenuDialog dialog, int itemId) {
		this.dialog = dialog;
		this.itemId = itemId;
	}

	@Override
	public void onClick(View v) {
		if (PopupMenuDialog.getPreferences(dialog) != null) {
			// The id is stored under pref_header_menu_item_activated; apply() writes it in the
			// background.
			PopupMenuDialog.getPreferences(dialog).edit().putInt("pref_header_menu_item_activated", itemId).apply();
		}
		// When isMenuEnabled is true the dialog stays open.
		if (!PopupMenuDialog.isMenuEnabled(dialog)) {
			dialog.close();
		}
		// The listener runs last, after the preference is written and any close.
		if (PopupMenuDialog.getListener(dialog) != null) {
			PopupMenuDialog.getListener(dialog).onMenuItemClick(itemId);
		}
	}
}
