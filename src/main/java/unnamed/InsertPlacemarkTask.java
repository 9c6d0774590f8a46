/*
 * The insert runs off the UI thread: pick the target open file, store the placemark through
 * kmlHelper, then save the file or flag it. Back on the UI thread, failure shows a toast;
 * otherwise the waypoint list and status icon refresh and the editor opens on the new row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.operators.SaveFileAsyncTaskAbstract;

/**
 * Adds a new placemark to the open file whose folder is shown first, then opens it in the editor.
 * The file counts as changed, or is written at once with pref_auto_save.
 */
public class InsertPlacemarkTask extends SaveFileAsyncTaskAbstract {

	private final CoreMapActivity activity;
	private final Context context;
	private final KMLHelper kmlHelper;
	private final ContentValues values;
	private final boolean autoSave;
	/**
	 * Set on success in doInBackground and read in onPostExecute; AsyncTask makes that write
	 * visible there. null means nothing was inserted.
	 */
	private Long placemarkId = null;

	public InsertPlacemarkTask(CoreMapActivity activity, Context context, ContentValues values) {
		super(context);
		this.activity = activity;
		this.context = context;
		this.kmlHelper = activity.kmlHelper;
		this.values = values;
		// Read once when the task is built, so the setting in force then applies.
		this.autoSave = CoreMapActivity.isAutoSave(activity);
	}

	@Override
	protected Void doInBackground(Void... params) {
		FileOpen fileOpen = null;
		long fileOpenId = kmlHelper.getFileHasActiveFeature();
		if (fileOpenId > 0) {
			fileOpen = kmlHelper.getFileOpen(fileOpenId);
		}
		// If no file holds the active feature, or it can no longer be loaded, the first open file
		// is used.
		if (fileOpen == null) {
			fileOpen = kmlHelper.getFirstFileOpen();
		}
		if (fileOpen == null) {
			return null;
		}

		// Writes into the caller's ContentValues, which keeps the file id afterwards.
		values.put("pla_file_id", fileOpen.getId());
		placemarkId = kmlHelper.addPlacemark(values);
		// A null or non-positive id counts as failure and takes the same toast path as having no
		// open file.
		if (placemarkId == null || placemarkId <= 0) {
			placemarkId = null;
			return null;
		}

		if (autoSave) {
			saveKMLFile(context, kmlHelper, fileOpen, context.getCacheDir().getAbsolutePath(), false);
			// The file was just written, so it is not left flagged as changed.
			kmlHelper.updateFileOpenChanged(fileOpen.getId(), false);
		} else {
			kmlHelper.updateFileOpenChanged(fileOpen.getId(), true);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		if (placemarkId == null) {
			Toast.makeText(activity, R.string.set_example_for_file_open, Toast.LENGTH_SHORT).show();
			return;
		}

		activity.updateWaypointDataList();
		CoreMapActivity.updateKmlStatusIcon(activity);

		Cursor placemark = kmlHelper.getPlacemarkDetail(placemarkId);
		if (placemark != null && placemark.getCount() > 0) {
			CoreMapActivity.showPlacemarkEditor(activity, placemark);
		}
	}
}
