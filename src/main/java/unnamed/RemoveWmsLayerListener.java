/*
 * Deletes one WMS layer id through kmlHelper, then gives the adapter a fresh group cursor and
 * rebuilds the map's WMS layers.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.adapters.WMSLayersAdapter;

/**
 * Yes removes the WMS group with its layers, from the list and from the map.
 */
public class RemoveWmsLayerListener implements DialogInterface.OnClickListener {

	private final CoreMapActivity activity;
	private final long layerId;
	private final WMSLayersAdapter adapter;

	public RemoveWmsLayerListener(CoreMapActivity activity, long layerId, WMSLayersAdapter adapter) {
		this.activity = activity;
		this.layerId = layerId;
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.kmlHelper.removeWMSLayer(layerId);
		// A new group cursor replaces the old one so the list no longer shows the removed layer.
		adapter.setGroupCursor(activity.kmlHelper.getWMSLayerGroup());
		adapter.notifyDataSetChanged();
		// Without a map fragment only the list is updated.
		if (activity.mapFragment != null) {
			activity.mapFragment.setupWmsLayer();
		}
	}
}
