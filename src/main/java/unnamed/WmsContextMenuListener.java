/*
 * Builds the context menu only for group rows: it decodes the packed list position, reads the
 * group row's id and title, and attaches a remove item that asks for confirmation.
 */
package unnamed;

import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.adapters.WMSLayersAdapter;

/**
 * Long press on a WMS group offers to remove the group with its layers.
 */
public class WmsContextMenuListener implements View.OnCreateContextMenuListener {

	private final CoreMapActivity activity;
	private final WMSLayersAdapter adapter;

	public WmsContextMenuListener(CoreMapActivity activity, WMSLayersAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Menus opened from anything other than an expandable list get no items.
		if (!(menuInfo instanceof ExpandableListView.ExpandableListContextMenuInfo)) {
			return;
		}
		long packedPosition = ((ExpandableListView.ExpandableListContextMenuInfo) menuInfo).packedPosition;
		// Child rows are skipped, so only groups can be removed here.
		if (ExpandableListView.getPackedPositionType(packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
			return;
		}
		Cursor group = adapter.getGroup(ExpandableListView.getPackedPositionGroup(packedPosition));
		if (group == null) {
			return;
		}
		// Id and title are read now, while the cursor sits on the group, and captured as finals
		// for the later click.
		final long layerId = group.getLong(group.getColumnIndex("_id"));
		final String title = group.getString(group.getColumnIndex("wms_layer_title"));

		menu.setHeaderTitle(title);
		// Handled here, so the activity's own context menu handling never sees this item.
		menu.add(R.string.menu_remove).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				CoreMapActivity.confirmRemoveWmsLayer(activity, adapter, title, layerId);
				// True marks the menu click as consumed.
				return true;
			}
		});
	}
}
