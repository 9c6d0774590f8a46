/*
 * Holds one popup menu button's view, the menu item id it stands for and whether it is activated.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.fragments.PopupMenuDialog;

/**
 * One button of PopupMenuDialog and the menu item it stands for.
 */
public class MenuItemView {
	public View view;
	public int itemId;
	public boolean activated;

	public MenuItemView(PopupMenuDialog dialog) {
	}
}
