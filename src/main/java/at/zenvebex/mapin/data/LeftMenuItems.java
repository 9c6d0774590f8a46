/*
 * Holds the drawable resource ids for the side menu entries as one fixed array, one id per entry.
 */
package at.zenvebex.mapin.data;

import at.zenvebex.mapin.R;

/**
 * Liste mit den Menupunkten im Seitenmenu
 */
public class LeftMenuItems {
	public static final int[] menuItems = {R.drawable.nav_favorites, R.drawable.nav_routes, R.drawable.nav_layers,
				R.drawable.manage_wms, R.drawable.nav_surround,
				R.drawable.nav_settings, R.drawable.nav_donate,
				R.drawable.nav_about};
}
