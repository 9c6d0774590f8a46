/*
 * Handles taps on the placemark list. It checks that the tap belongs to placemarkListAdapter, then
 * opens a detail cursor for the tapped placemark into slot 0 of the shared groupCursors array.
 * Finally it switches the right menu to show content.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

import at.zenvebex.android.CoreMapActivity;

/**
 * A tap on a placemark of the list closes the list; MenuClosedListener then opens the placemark,
 * which it finds in the shared slot.
 */
public class ChildClickListener implements ExpandableListView.OnChildClickListener {

    private final CoreMapActivity activity;
    /**
     * One-element array shared with other listeners. Slot 0 holds an open Cursor, so the previous
     * one is closed before it is replaced.
     */
    private final Cursor[] groupCursors;

    public ChildClickListener(CoreMapActivity activity, Cursor[] groupCursors) {
        this.activity = activity;
        this.groupCursors = groupCursors;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Taps from another adapter, or made while no kmlHelper exists, are taken without action;
        // every path returns true, marking the click handled.
        if (parent.getExpandableListAdapter() != activity.placemarkListAdapter || activity.kmlHelper == null) {
            return true;
        }
        Cursor child = activity.placemarkListAdapter.getChild(groupPosition, childPosition);
        // A missing or empty child cursor has no placemark row to read.
        if (child == null || child.getCount() <= 0) {
            return true;
        }
        // A cursor of its own: the list's child cursor moves on while the list redraws.
        long placemarkId = child.getLong(child.getColumnIndex("_id"));
        if (groupCursors[0] != null) {
            groupCursors[0].close();
        }
        groupCursors[0] = activity.kmlHelper.getPlacemarkDetail(placemarkId);
        activity.rightMenu.showContent();
        return true;
    }
}
