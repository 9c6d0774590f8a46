/*
 * Runs three independent steps each time the placemark sliding menu closes.
 */
package unnamed;

import android.database.Cursor;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.data.UserData;

/**
 * Once the placemark list is closed: the real list replaces the examples, a placemark tapped in
 * the list (left in the shared slot by ChildClickListener) opens in the editor, and a permanent
 * add menu comes back.
 */
public class MenuClosedListener implements com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener {

    private final CoreMapActivity activity;
    /**
     * Single-slot array shared with the list's click listener. A non-null cursor in slot 0 marks a
     * placemark waiting to be opened.
     */
    private final Cursor[] groupCursors;

    public MenuClosedListener(CoreMapActivity activity, Cursor[] groupCursors) {
        this.activity = activity;
        this.groupCursors = groupCursors;
    }

    @Override
    public void onClosed() {
        if (activity.placemarkListAdapter != null
                && activity.waypointListView.getExpandableListAdapter() != activity.placemarkListAdapter) {
            activity.waypointListView.setAdapter(activity.placemarkListAdapter);
            activity.requestUpdateDataListWithoutMap();
        }

        Cursor data = groupCursors[0];
        // The slot is cleared before use, so a later close does not reopen the same placemark.
        // This listener owns the cursor and closes it once the editor is shown.
        groupCursors[0] = null;
        if (data != null) {
            if (activity.waypointEditorLayout != null) {
                activity.waypointEditorLayout.savePlaceMark();
            }
            activity.stopFollowCurrentPosition();
            CoreMapActivity.showPlacemarkEditor(activity, data);
            data.close();
        }

        // The setting defaults to false, so without the preference the add menu does not reopen.
        if (UserData.getSettingBoolean(activity.setting, "pref_main_create_menu_permanently", false)) {
            activity.onAddNewShapeClick(null);
        }
    }
}
