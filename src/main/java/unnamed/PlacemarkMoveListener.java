/*
 * Applies the three drag callbacks of a PlacemarkMove to the map activity. A start stops position
 * following, each move puts the marker at the screen point converted to map coordinates, and the
 * finish writes the dropped point through kmlHelper. All state comes from the activity's public
 * fields, which are checked for null first. At the finish, open editor fields are saved before the
 * new position and the editor is reopened after it, so the new coordinates win.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

/**
 * Moves a placemark by dragging its handle: the marker follows the handle, and where it is let go
 * becomes the placemark's new position, which marks its file as changed.
 */
public class PlacemarkMoveListener implements at.zenvebex.android.ui.PlacemarkMove.OnPlacemarkMoveListener {

    private final CoreMapActivity activity;

    public PlacemarkMoveListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStartMove(long placemarkId) {
        // Following the position would move the map under the finger.
        activity.stopFollowCurrentPosition();
    }

    @Override
    public void onLocationChange(float newX, float newY, Marker oldMarker, long pinId) {
        if (oldMarker != null && activity.mapFragment != null) {
            // Screen pixels are cut to int before conversion, so the marker moves in whole-pixel
            // steps.
            oldMarker.setPosition(activity.mapFragment.fromScreenLocation(new Point((int) newX, (int) newY)));
        }
    }

    @Override
    public void onFinishedMoving(float newX, float newY, long pinId) {
        // The handle is hidden before the checks, so it disappears even when nothing is saved.
        CoreMapActivity.getPlacemarkMove(activity).hide();
        // An id of zero or below counts as no placemark.
        if (pinId <= 0 || activity.mapFragment == null || activity.kmlHelper == null) {
            return;
        }
        // An editor open on this placemark keeps its other fields and then shows the new
        // coordinates, so a later save does not put the old position back.
        boolean editorOpen = activity.bottomSlidingDrawer != null && activity.bottomSlidingDrawer.isPaneVisible()
                && activity.waypointEditorLayout != null
                && Long.valueOf(pinId).equals(activity.waypointEditorLayout.getPlacemarkId());
        if (editorOpen) {
            ContentValues values = activity.waypointEditorLayout.getPlaceMarkCV();
            if (values != null) {
                // The coordinates are taken out of the editor's values so this update cannot
                // overwrite the position written below.
                values.remove("pla_latitude");
                values.remove("pla_longitude");
                activity.kmlHelper.updatePlacemark(pinId, values);
            }
        }

        LatLng latLng = activity.mapFragment.fromScreenLocation(new Point((int) newX, (int) newY));
        activity.kmlHelper.updatePlacemarkLocation(pinId, latLng.latitude, latLng.longitude);
        // The owning file is flagged as changed; a placemark with no file is still moved.
        FileOpen fileOpen = activity.kmlHelper.getFileOpenOfPlacemark(pinId);
        if (fileOpen != null) {
            activity.kmlHelper.updateFileOpenChanged(fileOpen.getId(), true);
        }
        activity.requestUpdateOfPlacemark(pinId);
        CoreMapActivity.updateKmlStatusIcon(activity);

        if (editorOpen) {
            Cursor data = activity.kmlHelper.getPlacemarkDetail(pinId);
            CoreMapActivity.showPlacemarkEditor(activity, data);
            if (data != null) {
                // The detail cursor is closed once showPlacemarkEditor has returned.
                data.close();
            }
        }
    }
}
