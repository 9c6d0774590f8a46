/*
 * The database work runs on AsyncTask's background thread and the view updates run in
 * onPostExecute on the main thread. The FileOpen that owned the placemark is the value passed from
 * one to the other. The owning file is looked up first, while the placemark still exists.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.FileOpen;

/**
 * Deletes a placemark with its geometry and pictures in the background, marks its file as
 * changed, then takes it off the map and the list; with auto-save on, the file is saved.
 */
public class RemovePlacemarkTask extends AsyncTask<Void, Void, FileOpen> {

    private final CoreMapActivity activity;
    private final Context context;
    private final Long placemarkId;

    public RemovePlacemarkTask(CoreMapActivity activity, Context context, Long placemarkId) {
        this.activity = activity;
        this.context = context;
        this.placemarkId = placemarkId;
    }

    @Override
    protected FileOpen doInBackground(Void... params) {
        // Without the activity's helper, a new KMLHelper is made from the context.
        KMLHelper kmlHelper = activity.kmlHelper != null ? activity.kmlHelper : new KMLHelper(context);
        FileOpen fileOpen = kmlHelper.getFileOpenOfPlacemark(placemarkId);
        // Pictures are removed before the placemark row.
        kmlHelper.removeImageOfPlacemark(placemarkId);
        kmlHelper.removePlacemark(placemarkId);
        if (fileOpen != null) {
            kmlHelper.updateFileOpenChanged(fileOpen.getId(), true);
        }
        // Null when the placemark had no file; then no file is flagged and auto-save is skipped.
        return fileOpen;
    }

    @Override
    protected void onPostExecute(FileOpen fileOpen) {
        // The marker is removed only when a map fragment exists; the list and status icon are
        // updated either way.
        if (activity.mapFragment != null) {
            activity.mapFragment.removeMarker(placemarkId);
        }
        activity.updateWaypointDataList();
        CoreMapActivity.updateKmlStatusIcon(activity);
        if (fileOpen != null && CoreMapActivity.isAutoSave(activity)) {
            activity.saveKML(fileOpen, false, null);
        }
    }
}
