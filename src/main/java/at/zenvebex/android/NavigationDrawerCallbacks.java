package at.zenvebex.android;

/**
 * Callbacks interface that all activities using this fragment must implement.
 */
public interface NavigationDrawerCallbacks {
    /**
     * Called when an item in the navigation drawer is selected.
     */
    public void onNavigationDrawerItemSelected(final int menuItem);
    /**
     * CoreActivity uses these to animate the header button and clear search focus.
     */
    public void onNavigationDrawerOpened();
    public void onNavigationDrawerClosed();
    public void onNavigationStateChanged();
}
