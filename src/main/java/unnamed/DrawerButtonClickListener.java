/*
 * Click handler that toggles the activity's NavigationDrawerFragment by its open state.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.CoreActivity;

/**
 * The header's drawer button: opens the navigation drawer, or closes it when it is open.
 */
public class DrawerButtonClickListener implements View.OnClickListener {

	private final CoreActivity activity;

	public DrawerButtonClickListener(CoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Until the drawer fragment is set, the click does nothing.
		if (activity.mNavigationDrawerFragment == null) {
			return;
		}
		// Toggling by isDrawerOpen makes repeated taps alternate between open and close.
		if (activity.mNavigationDrawerFragment.isDrawerOpen()) {
			activity.mNavigationDrawerFragment.closeDrawer();
		} else {
			activity.mNavigationDrawerFragment.openDrawer();
		}
	}
}
