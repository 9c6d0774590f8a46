/*
 * Forwards each editor action to the activity or its map fragment; actions that need the helper or
 * the fragment return quietly when those are null.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.WaypointEditorLayout;

/**
 * Actions of the placemark editor panel: save, share, icon and line changes shown on the map,
 * navigation to the placemark, closing the panel and deleting the placemark.
 */
public class WaypointEditorListener implements WaypointEditorLayout.WaypointEditorListener {

    private final CoreMapActivity activity;

    public WaypointEditorListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(Long id, ContentValues cv) {
        // Goes through the activity's updatePlacemark rather than calling the helper directly.
        activity.updatePlacemark(id, cv);
    }

    @Override
    public void onShare(Long placemarkId) {
        // A null id or a missing helper shares nothing.
        if (placemarkId == null || activity.kmlHelper == null) {
            return;
        }
        Cursor data = activity.kmlHelper.getPlacemarkDetail(placemarkId);
        // A non-empty cursor is handed to sharePlacemark without being closed here; an empty one
        // is closed, since nothing will read it.
        if (data != null && data.getCount() > 0) {
            CoreMapActivity.sharePlacemark(activity, data);
        } else if (data != null) {
            data.close();
        }
    }

    @Override
    public void onIconChanged(Long placemarkId, String title, Integer currentColor, String iconHref) {
        // Marker and line updates are skipped when the map fragment is absent.
        if (placemarkId != null && activity.mapFragment != null) {
            activity.mapFragment.updateMarker(placemarkId, title, currentColor, iconHref);
        }
    }

    @Override
    public void onPolyChanged(Long placemarkId, int lineWidth) {
        if (placemarkId != null && activity.mapFragment != null) {
            activity.mapFragment.updatePoly(placemarkId, lineWidth);
        }
    }

    @Override
    public void onNavigation(double lat, double lon) {
        try {
            // Example: lat 48.2 and lon 16.37 give "google.navigation:q=48.2,16.37"; if no app
            // takes the intent, the exception is swallowed and nothing happens.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + lat + "," + lon)));
        } catch (Exception e) {
        }
    }

    @Override
    public void onCancel() {
        // Closing the panel clears the selection.
        CoreMapActivity.clearSelection(activity);
    }

    @Override
    public void onRemove(Long id) {
        // Deletion goes through a confirmation on the activity instead of removing the placemark
        // at once.
        CoreMapActivity.confirmDeletePlacemark(activity, id);
    }
}
