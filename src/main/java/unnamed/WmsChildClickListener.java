/*
 * Reads the tapped layer row from the adapter's child cursor and toggles its wms_display through
 * the activity, passing the layer's parent group along.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.ExpandableListView;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.adapters.WMSLayersAdapter;

/**
 * A tap on a layer of the WMS list switches it on or off and redraws the map.
 */
public class WmsChildClickListener implements ExpandableListView.OnChildClickListener {

    private final CoreMapActivity activity;
    private final WMSLayersAdapter adapter;

    public WmsChildClickListener(CoreMapActivity activity, WMSLayersAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Cursor layer = adapter.getChild(groupPosition, childPosition);
        // A missing or empty cursor still consumes the click.
        if (layer == null || layer.getCount() <= 0) {
            return true;
        }
        // Reads the cursor at its current position, relying on getChild to have moved it to the
        // child.
        long layerId = layer.getLong(layer.getColumnIndex("_id"));
        long groupId = layer.getLong(layer.getColumnIndex("wms_parent_id"));
        boolean shown = layer.getInt(layer.getColumnIndex("wms_display")) == 1;
        CoreMapActivity.setWmsLayerEnabled(activity, adapter, layerId, groupId, !shown);
        // Returning true marks the click as handled, so the list takes no default action.
        return true;
    }
}
