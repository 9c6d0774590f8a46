/*
 * Toggles the tapped layer's selected flag and redraws the list; nothing is saved here.
 */
package unnamed;

import at.zenvebex.android.adapters.KmlLayerAdapter;
import at.zenvebex.android.entity.KmlLayerItem;
import at.zenvebex.android.fragments.KmlLayerDialog;

/**
 * Shows or hides a layer; the map follows when the dialog closes.
 */
public class KmlLayerCheckboxClickListener implements KmlLayerAdapter.OnCheckboxClickListener {
	private final KmlLayerDialog dialog;

	public KmlLayerCheckboxClickListener(KmlLayerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckboxClick(KmlLayerItem item) {
		// The item object is changed directly, so the dialog's list sees the new flag.
		item.setSelected(!item.isSelected());
		KmlLayerDialog.getAdapter(dialog).notifyDataSetChanged();
	}
}
