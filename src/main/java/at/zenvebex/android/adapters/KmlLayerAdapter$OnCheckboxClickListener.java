package at.zenvebex.android.adapters;

import at.zenvebex.android.entity.KmlLayerItem;

/**
 * Receives the layer item whose checkbox icon was tapped.
 */
public interface KmlLayerAdapter$OnCheckboxClickListener {

    public void onCheckboxClick(KmlLayerItem item);
}
