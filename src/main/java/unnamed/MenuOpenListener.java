/*
 * Runs as the sliding placemark list starts to open and tidies the map screen's passing UI before
 * it is covered. The steps run in a fixed order: search focus, popup menu, move handle, then a
 * data reload.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * Before the placemark list slides in: the search box gives up its focus, the add menu and the
 * move handle close, and the list is reloaded so that distances and names are current.
 */
public class MenuOpenListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener {

    private final CoreMapActivity activity;

    public MenuOpenListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpen() {
        activity.clearFocusHeaderSearch();
        CoreMapActivity.closePopupMenu(activity);
        CoreMapActivity.getPlacemarkMove(activity).hide();
        // The reload runs only when KML data is loaded and the list view is showing the placemark
        // adapter rather than another one.
        if (activity.kmlHelper != null && activity.placemarkListAdapter != null
                && activity.waypointListView.getExpandableListAdapter() == activity.placemarkListAdapter) {
            activity.requestUpdateDataListWithoutMap();
        }
    }
}
