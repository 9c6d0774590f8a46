/*
 * Routes map gestures reported by the map fragment to the screen's state, which it reads through
 * static accessors of CoreMapActivity. Each handler first checks whether a shape editor or GPS
 * logging is active, because those modes take over or block normal handling. Taps on placemark
 * markers, polylines and polygons all end in openPlacemark. That method saves the current editor,
 * loads the placemark's row and hands it to the editor. Camera moves keep the overlays in step
 * with the map: the editor's markers, the move handle, the place search centre and the offline map
 * prompt.
 */
package unnamed;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import org.mapsforge.core.model.BoundingBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.data.UserData;
import at.zenvebex.android.entity.ShapeEditor;
import at.zenvebex.android.fragments.GoogleMapFragment;
import at.zenvebex.android.ui.PlacemarkMove;
import at.zenvebex.map.MapFile;

/**
 * The map screen's answer to map events. While a shape is drawn, taps and long presses edit its
 * points; otherwise a long press adds a point, a tap on a placemark opens its editor, a tap on the
 * map drops the selection, and a tap on a placemark's info window starts moving it.
 */
public class MapActionCallbackImpl implements GoogleMapFragment.MapActionCallback {

    /**
     * Screen whose editors, fragments and shared state every handler reads and changes.
     */
    private final CoreMapActivity activity;

    public MapActionCallbackImpl(CoreMapActivity activity) {
        this.activity = activity;
    }

    /**
     * True while a shape is drawn or GPS logging runs. In either mode, opening and moving
     * placemarks are refused, so a tap cannot switch the editor in the middle of drawing.
     */
    private boolean isEditing() {
        return CoreMapActivity.getShapeEditor(activity) != null || CoreMapActivity.getGpsLogging(activity) != null;
    }

    @Override
    public void onMapLongClick(double lat, double lng) {
        ShapeEditor shapeEditor = CoreMapActivity.getShapeEditor(activity);
        // Shape editing takes precedence. During GPS logging with no shape editor, a long press
        // does nothing at all.
        if (shapeEditor != null) {
            shapeEditor.addPoint(new LatLng(lat, lng));
        } else if (CoreMapActivity.getGpsLogging(activity) == null) {
            CoreMapActivity.addWaypoint(activity, lat, lng);
        }
    }

    @Override
    public void onMapClick(Marker marker, double lat, double lng) {
        ShapeEditor shapeEditor = CoreMapActivity.getShapeEditor(activity);
        if (shapeEditor != null) {
            // A tap on one of the shape's points selects it for dragging; any other tap adds a point.
            if (marker == null || !shapeEditor.selectPoint(marker)) {
                shapeEditor.addPoint(new LatLng(lat, lng));
            }
            return;
        }
        // A tap on the search marker keeps it; a tap on the map drops the selection.
        if (marker != null || CoreMapActivity.getGpsLogging(activity) != null) {
            return;
        }
        // Hides the move handle and saves the open editor's placemark before the selection is
        // cleared, so pending edits are stored first.
        CoreMapActivity.getPlacemarkMove(activity).hide();
        if (activity.waypointEditorLayout != null) {
            activity.waypointEditorLayout.savePlaceMark();
        }
        CoreMapActivity.clearSelection(activity);
    }

    @Override
    public void onMapCameraChanged(double lat, double lng, LatLngBounds bounds) {
        ShapeEditor shapeEditor = CoreMapActivity.getShapeEditor(activity);
        // Runs on every camera change. The editor is updated first, then the move handle, the
        // search centre and the offline map check follow in turn.
        if (shapeEditor != null) {
            shapeEditor.requestUpdateMarkerMoving();
        }

        // The move handle of a placemark follows its marker.
        PlacemarkMove placemarkMove = CoreMapActivity.getPlacemarkMove(activity);
        if (placemarkMove != null && placemarkMove.isShowing() && placemarkMove.getOldMarker() != null
                && activity.mapFragment != null) {
            LatLng position = placemarkMove.getOldMarker().getPosition();
            // Re-projects the marker's geographic position to screen pixels, because after a pan
            // or zoom the same coordinates land somewhere else on screen.
            Point point = activity.mapFragment.toScreenLocation(position.latitude, position.longitude);
            placemarkMove.updatePosition(point.x, point.y);
        }

        // The place search looks around what the map shows.
        if (CoreMapActivity.getPlacesAdapter(activity) != null) {
            CoreMapActivity.getPlacesAdapter(activity).setLatLng(lat, lng);
        }

        // Outside the offline map: offer the downloaded maps that cover this place, or a download.
        AlertDialog offlineMapDialog = CoreMapActivity.getOfflineMapDialog(activity);
        // Only applies to the offline map type, only when no offline map dialog is already showing
        // (so repeated camera events do not stack dialogs), and only once the camera has left the
        // offline map's area.
        if (UserData.currentMapType == UserData.MAP_TYPE.MAPSFORGE && activity.mapFragment != null
                && (offlineMapDialog == null || !offlineMapDialog.isShowing())
                && activity.mapFragment.outOfOfflineMapBound()) {
            List<MapFile> mapFiles = new ArrayList<MapFile>();
            // Collects every downloaded map whose bounding box contains the camera centre. For
            // example, a centre inside two overlapping boxes yields a list of two; an empty list
            // falls back to the download dialog.
            for (Map.Entry<MapFile, BoundingBox> entry : CoreMapActivity.getOfflineMapBounds(activity).entrySet()) {
                if (entry.getValue().contains(lat, lng)) {
                    mapFiles.add(entry.getKey());
                }
            }
            if (mapFiles.size() > 0) {
                CoreMapActivity.showOfflineMapList(activity, mapFiles);
            } else {
                CoreMapActivity.showMapDownloadDialog(activity);
            }
        }
    }

    @Override
    public void onPlacemarkClick(double lat, double lng, Long placemarkId) {
        openPlacemark(placemarkId);
    }

    @Override
    public void onInforWindowClick(double lat, double lng, Long placemarkId) {
        // Moving is refused for a marker without a placemark id, while drawing or logging, and
        // before the map fragment exists.
        if (placemarkId == null || isEditing() || activity.mapFragment == null) {
            return;
        }
        // Shows the drag handle over the marker; PlacemarkMoveListener stores the new position.
        PlacemarkMove placemarkMove = CoreMapActivity.getPlacemarkMove(activity);
        placemarkMove.setPlacemarkId(placemarkId);
        placemarkMove.setOldMarker(activity.mapFragment.findMarker(placemarkId));
        // The handle is shown at the tapped position projected to screen pixels. The old marker
        // stored above lets onMapCameraChanged keep the handle aligned afterwards.
        Point point = activity.mapFragment.toScreenLocation(lat, lng);
        placemarkMove.show(point.x, point.y);
    }

    @Override
    public void onPolylineClick(Polyline polyline, Long placemarkId) {
        openPlacemark(placemarkId);
    }

    @Override
    public void onPolygonClick(Polygon polygon, Long placemarkId) {
        openPlacemark(placemarkId);
    }

    private void openPlacemark(Long placemarkId) {
        // Ignores taps without a placemark id, taps during drawing or logging, and taps made while
        // the database helper is not ready.
        if (placemarkId == null || isEditing() || activity.kmlHelper == null) {
            return;
        }
        // Edits of the placemark shown so far are kept before the editor switches.
        if (activity.waypointEditorLayout != null) {
            activity.waypointEditorLayout.savePlaceMark();
        }
        // The cursor is closed right after showPlacemarkEditor returns, so that method must read
        // what it needs synchronously. A null cursor is still passed on to it.
        Cursor data = activity.kmlHelper.getPlacemarkDetail(placemarkId);
        CoreMapActivity.showPlacemarkEditor(activity, data);
        if (data != null) {
            data.close();
        }
    }
}
