/*
 * Item click handler of the downloaded maps list. The tapped MapFile is marked selected through a
 * short-lived OfflineMapHelper, which is closed right after the write, and then the list is
 * reloaded.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.map.MapFile;
import at.zenvebex.mapin.OfflineMapActivity;

/**
 * A tapped downloaded map becomes the selected offline map. The entry without an id only stands
 * for "no offline map".
 */
public class DownloadedMapClickListener implements AdapterView.OnItemClickListener {

	private final OfflineMapActivity activity;

	public DownloadedMapClickListener(OfflineMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MapFile mapFile = (MapFile) parent.getItemAtPosition(position);
		// A null item or the entry without an id does nothing here.
		if (mapFile != null && mapFile.getId() != null) {
			OfflineMapHelper offlineMapHelper = new OfflineMapHelper(activity);
			offlineMapHelper.selectOfflineMap(mapFile);
			offlineMapHelper.close();
			// Reloads the list from the records, so only the tapped map shows as selected.
			OfflineMapActivity.refreshMaps(activity);
		}
	}
}
