/*
 * Opens the address editor for the long-pressed layer, prefilled with its URL and bound to a
 * callback that updates that item.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import at.zenvebex.android.entity.KmlLayerItem;
import at.zenvebex.android.fragments.KmlLayerDialog;

/**
 * A long press edits the address of the pressed layer.
 */
public class KmlLayerLongClickListener implements AdapterView.OnItemLongClickListener {
	private final KmlLayerDialog dialog;

	public KmlLayerLongClickListener(KmlLayerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		KmlLayerItem item = (KmlLayerItem) KmlLayerDialog.getLayerItems(dialog).get(position);
		KmlLayerDialog.showEditDialog(dialog, new KmlLayerRenameCallback(dialog, item), item.getKmlUrl());
		// Returning true consumes the long press, so no ordinary item click follows.
		return true;
	}
}
