/*
 * A tap on a group row flips that row's stored expanded flag through kmlHelper.expandedFeature. A
 * closing row is collapsed at once, and the activity then rebuilds the list, whose reload opens
 * the groups stored as expanded.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

import at.zenvebex.android.CoreMapActivity;

/**
 * A tap on a file or folder row of the placemark list opens or closes it. The state is stored with
 * the feature, which also shows or hides its sub-folders, and the list is reloaded.
 */
public class GroupClickListener implements ExpandableListView.OnGroupClickListener {

    private final CoreMapActivity activity;

    public GroupClickListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The example list shown for an empty list has nothing to open or close.
        if (parent.getExpandableListAdapter() != activity.placemarkListAdapter || activity.kmlHelper == null) {
            // Returning true marks the click as handled, so ExpandableListView never toggles the
            // group by itself.
            return true;
        }
        Cursor group = activity.placemarkListAdapter.getGroup(groupPosition);
        if (group == null) {
            return true;
        }
        long featureId = group.getLong(group.getColumnIndex("_id"));
        // The new state is the opposite of what the list shows now.
        boolean expand = !parent.isGroupExpanded(groupPosition);
        activity.kmlHelper.expandedFeature(featureId, expand);
        if (!expand) {
            // Only closing is applied to the view directly; opening comes from the reload.
            parent.collapseGroup(groupPosition);
        }
        // Re-expands the groups stored as expanded, this one included.
        activity.requestUpdateDataListWithoutMap();
        return true;
    }
}
