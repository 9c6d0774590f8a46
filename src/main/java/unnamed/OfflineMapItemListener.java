/*
 * Handles a tap in the downloaded offline map list, saving the choice as the map type and applying
 * it to the live map.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.adapters.OfflineMapDownloadedAdapter;
import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.android.data.UserData;
import at.zenvebex.map.MapFile;

/**
 * A map picked from the offline map list becomes the base map; the entry without an id stands
 * for the online map.
 */
public class OfflineMapItemListener implements AdapterView.OnItemClickListener {

	private final CoreMapActivity activity;
	private final OfflineMapDownloadedAdapter adapter;

	public OfflineMapItemListener(CoreMapActivity activity, OfflineMapDownloadedAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: an item whose id is null keeps GOOGLEMAPS; an item with an id is selected
		// through OfflineMapHelper and switches the type to MAPSFORGE.
		MapFile mapFile = adapter.getItem(position);
		if (mapFile != null) {
			UserData.MAP_TYPE mapType = UserData.MAP_TYPE.GOOGLEMAPS;
			if (mapFile.getId() != null) {
				new OfflineMapHelper(activity).selectOfflineMap(mapFile);
				mapType = UserData.MAP_TYPE.MAPSFORGE;
			}
			// The type is written both to the settings and to the static currentMapType so the two
			// agree, and then the map fragment switches if it exists.
			UserData.setSettingMapType(activity.setting, mapType);
			UserData.currentMapType = mapType;
			if (activity.mapFragment != null) {
				activity.mapFragment.setMapType(mapType);
			}
		}
		// The dialog is dismissed even when the row held no item.
		if (CoreMapActivity.getOfflineMapDialog(activity) != null) {
			CoreMapActivity.getOfflineMapDialog(activity).dismiss();
		}
	}
}
