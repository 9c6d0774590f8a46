/*
 * Reads the tapped catalogue entry from the list's adapter and offers it for download through
 * OfflineMapActivity.
 */
package unnamed;

import android.view.View;
import android.widget.ExpandableListView;

import at.zenvebex.map.MapFile;
import at.zenvebex.mapin.OfflineMapActivity;

/**
 * A catalogue map tapped in the sliding menu: asks whether to download it, unless it is already
 * downloading or has no link.
 */
public class MenuChildClickListener implements ExpandableListView.OnChildClickListener {

	private final OfflineMapActivity activity;

	public MenuChildClickListener(OfflineMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		MapFile mapFile = (MapFile) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		// Entries that are already downloading, or that have a null or empty link list, are
		// ignored silently.
		if (!mapFile.isDownloading() && mapFile.getLinks() != null && !mapFile.getLinks().isEmpty()) {
			OfflineMapActivity.confirmDownload(activity, mapFile);
		}
		// Returns true in every case, so the list treats the tap as handled either way.
		return true;
	}
}
