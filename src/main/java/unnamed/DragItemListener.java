/*
 * Drop handler of the drag-and-drop detail list. It ignores the start and end positions and
 * rewrites every item's position, both on the item and in settings under the item's own key.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import at.zenvebex.android.SettingDetaiScreenlActivity;
import at.zenvebex.android.adapters.DetailScreenListAdapter;
import at.zenvebex.android.entity.ScreenDetailItem;
import at.zenvebex.dragndroplist.DragNDropListView;

/**
 * Stores the order of the detail fields after a drop: each item's position setting gets the row
 * it now stands in. The adapter has already moved the row when this runs.
 */
public class DragItemListener implements DragNDropListView.OnItemDragNDropListener {
	private final SettingDetaiScreenlActivity activity;

	public DragItemListener(SettingDetaiScreenlActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemDrag(DragNDropListView parent, View view, int position, long id) {
	}

	@Override
	public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id) {
		DetailScreenListAdapter adapter = SettingDetaiScreenlActivity.getAdapter(activity);
		// All positions go through one editor and are written with apply, which saves in the
		// background.
		SharedPreferences.Editor edit = activity.setting.edit();
		// Renumbering every row also covers the rows the move shifted: dragging row 4 to 1 moves
		// the old rows 1 to 3 down by one.
		for (int i = 0; i < adapter.getCount(); i++) {
			ScreenDetailItem item = adapter.getItem(i);
			item.setPosition(i);
			edit.putInt(item.getPrefItemPostion(), i);
		}
		edit.apply();
	}
}
