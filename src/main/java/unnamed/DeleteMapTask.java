/*
 * Background task with two steps. doInBackground removes the named map file and its
 * OfflineMapHelper record off the UI thread. onPostExecute then reloads the map lists and notifies
 * the adapter on the UI thread.
 */
package unnamed;

import android.os.AsyncTask;

import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.map.MapFile;
import at.zenvebex.mapin.OfflineMapActivity;

/**
 * Deletes a downloaded map file and its record, then reloads both lists of the offline maps
 * screen.
 */
public class DeleteMapTask extends AsyncTask<Void, Void, Void> {

	private final OfflineMapActivity activity;
	private final MapFile mapFile;

	public DeleteMapTask(OfflineMapActivity activity, MapFile mapFile) {
		this.activity = activity;
		this.mapFile = mapFile;
	}

	@Override
	protected Void doInBackground(Void... params) {
		MapUtils.removeMapFile(activity, activity.setting, mapFile.getFilename());
		// A local helper is opened for this work and closed right after, so the activity's thread
		// never shares it.
		OfflineMapHelper offlineMapHelper = new OfflineMapHelper(activity);
		offlineMapHelper.removeOfflineMap(mapFile.getId());
		offlineMapHelper.close();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		OfflineMapActivity.refreshMaps(activity);
		OfflineMapActivity.getMapAdapter(activity).notifyDataSetChanged();
	}
}
