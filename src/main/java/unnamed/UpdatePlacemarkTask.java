/*
 * Database work runs in doInBackground and UI work in onPostExecute, with the placemark's FileOpen
 * passed between them as the result.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.FileOpen;

/**
 * Stores a placemark's edited values in the background and marks its file as changed, then
 * redraws it in the list and on the map; with auto-save on, the file is saved.
 */
public class UpdatePlacemarkTask extends AsyncTask<Void, Void, FileOpen> {

    private final CoreMapActivity activity;
    private final Context context;
    private final Long placemarkId;
    private final ContentValues values;

    public UpdatePlacemarkTask(CoreMapActivity activity, Context context, Long placemarkId, ContentValues values) {
        this.activity = activity;
        this.context = context;
        this.placemarkId = placemarkId;
        this.values = values;
    }

    @Override
    protected FileOpen doInBackground(Void... params) {
        // Uses the activity's helper when it has one; otherwise a new KMLHelper is created on the
        // given context.
        KMLHelper kmlHelper = activity.kmlHelper != null ? activity.kmlHelper : new KMLHelper(context);
        kmlHelper.updatePlacemark(placemarkId, values);
        FileOpen fileOpen = kmlHelper.getFileOpenOfPlacemark(placemarkId);
        // A placemark without a file returns null: the row is still updated and redrawn, but no
        // file is marked changed or saved.
        if (fileOpen != null) {
            kmlHelper.updateFileOpenChanged(fileOpen.getId(), true);
        }
        return fileOpen;
    }

    @Override
    protected void onPostExecute(FileOpen fileOpen) {
        activity.requestUpdateOfPlacemark(placemarkId);
        // The status icon is refreshed after the changed flag was set in the background.
        CoreMapActivity.updateKmlStatusIcon(activity);
        // Saving needs both a file and auto-save turned on; otherwise the change stays marked
        // until it is saved elsewhere.
        if (fileOpen != null && CoreMapActivity.isAutoSave(activity)) {
            activity.saveKML(fileOpen, false, null);
        }
    }
}
