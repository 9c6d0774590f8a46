/*
 * DrawerLayout listener that forwards opened, closed and state-change events to the fragment's
 * NavigationDrawerCallbacks; slide progress is not forwarded.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import at.zenvebex.android.NavigationDrawerCallbacks;
import at.zenvebex.android.NavigationDrawerFragment;

/**
 * Passes the drawer's open, close and state changes on to the host activity.
 */
public class DrawerStateListener implements DrawerLayout.DrawerListener {
	private final NavigationDrawerFragment fragment;

	public DrawerStateListener(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// The callbacks are fetched anew on each event, and the call is skipped when they are
		// null.
		NavigationDrawerCallbacks callbacks = NavigationDrawerFragment.getCallbacks(fragment);
		if (callbacks != null) {
			callbacks.onNavigationDrawerOpened();
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		NavigationDrawerCallbacks callbacks = NavigationDrawerFragment.getCallbacks(fragment);
		if (callbacks != null) {
			callbacks.onNavigationDrawerClosed();
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		NavigationDrawerCallbacks callbacks = NavigationDrawerFragment.getCallbacks(fragment);
		if (callbacks != null) {
			callbacks.onNavigationStateChanged();
		}
	}
}
