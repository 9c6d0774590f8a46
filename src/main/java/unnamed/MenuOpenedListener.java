/*
 * Runs after the placemark list has finished opening, once per open, and draws on the activity's
 * shared setting, help fragment and list adapter.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.data.UserData;
import at.zenvebex.android.fragments.HelpRightListScreenFragment;

/**
 * Once the placemark list is open: its help overlay shows until the user turns it off (not with
 * an action bar, like the other help screens), and an empty list shows example placemarks.
 */
public class MenuOpenedListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenedListener {

    private final CoreMapActivity activity;

    public MenuOpenedListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOpened() {
        // All three must hold: the help setting is on (true when unset), the layout has no action
        // bar view, and no help fragment is already showing, so the overlay is never stacked
        // twice.
        if (UserData.getSettingBoolean(activity.setting, "pref_show_help_right_list_screen", true)
                && activity.findViewById(R.id.actionbar) == null
                && (activity.helpRightListScreenFragment == null || !activity.helpRightListScreenFragment.isShowing())) {
            try {
                // The new fragment is stored on the activity, so the isShowing check above sees it
                // on the next open.
                activity.helpRightListScreenFragment = HelpRightListScreenFragment.install(activity, null);
                activity.helpRightListScreenFragment.show(activity.getSupportFragmentManager());
            } catch (Exception e) {
            }
        }
        // Example placemarks are offered only once the list adapter exists.
        if (activity.placemarkListAdapter != null) {
            CoreMapActivity.showExamplePlacemarks(activity);
        }
    }
}
