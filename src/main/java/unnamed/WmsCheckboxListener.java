/*
 * Reads the group's current display flag from the database, then asks the activity to set the
 * opposite state.
 */
package unnamed;

import android.database.Cursor;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.adapters.WMSLayersAdapter;

/**
 * The toggle of a WMS group: turns the group and all its layers on when it is off, else off.
 */
public class WmsCheckboxListener implements WMSLayersAdapter.WMSGroupCheckboxClickListener {

	private final CoreMapActivity activity;
	private final WMSLayersAdapter adapter;

	public WmsCheckboxListener(CoreMapActivity activity, WMSLayersAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onCheckboxClick(Long wms_id) {
		if (wms_id == null || activity.kmlHelper == null) {
			return;
		}
		// Defaults to not displayed, so a missing or empty group row turns the group on.
		boolean displayed = false;
		Cursor cursor = activity.kmlHelper.getWMSLayerGroup(wms_id);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Only a value of exactly 1 counts as displayed.
				displayed = cursor.getInt(cursor.getColumnIndex("wms_display")) == 1;
			}
			cursor.close();
		}
		// Group 0: the id is a group, so the group and its layers get the new state.
		CoreMapActivity.setWmsLayerEnabled(activity, adapter, wms_id, 0, !displayed);
	}
}
