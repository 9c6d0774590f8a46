/*
 * Edits a polygon or polyline on a Google map through draggable PointEditor markers, and keeps the
 * drawn shape and its measured length and area in step with them. The points list mixes real
 * vertices with midpoint handles, one handle between each pair of consecutive vertices. Every edit
 * rebuilds or adjusts that list and then redraws through updateShapes. A drag starts with
 * selectPoint, previews through the MarkerMove callbacks into updateMovingPoint, and commits once
 * in updateSelectedPoint. Edits that commit first push the encoded vertex list onto an undo stack,
 * which undo pops and rebuilds from.
 */
package at.zenvebex.android.entity;

import android.content.Context;
import android.graphics.Point;

import at.zenvebex.android.R;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.android.mapext.SphericalUtil;
import at.zenvebex.android.ui.MarkerMove;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class ShapeEditor {

	private Context context;
	private GoogleMap map;
	/**
	 * Ordered vertex, midpoint, vertex, and so on, so a shape with n vertices holds 2n-1 entries;
	 * no midpoint closes a polygon back to its first vertex.
	 */
	private List<PointEditor> points;
	// 3 is a polygon, 2 and 4 are drawn as polylines
	private int geometryType;
	/**
	 * Created once three vertices exist and reused through setPoints after that; polyline works
	 * the same way from two vertices, and each is removed and set to null when the count falls
	 * below its minimum.
	 */
	private Polygon polygon;
	private Polyline polyline;
	private int strokeColor;
	private int fillColor;
	private int transparentColor;
	private MarkerMove markerMove;
	private PointEditor selectedPoint;
	/**
	 * Each entry is the PolyUtil encoding of the vertex list as it was before an edit; when there
	 * are more than 100 entries the oldest is dropped.
	 */
	private List<String> undoStack;
	private Long placemarkId;
	private Long polyId;
	private ShapeEditor.OnShapeEditorListener listener;
	
	private MarkerMove.OnMarkerMoveListener markerMoveListener = new MarkerMove.OnMarkerMoveListener () {
		
		@Override
		public void onLocationChange(float x, float y) {
			// Converts the drag handle's screen pixels back to a map coordinate for a live
			// preview.
			updateMovingPoint(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
		}
		
		// Commits the drag only when it ends, so a whole drag makes a single undo entry.
		// onLocationChange only previews.
		@Override
		public void onFinishedMoving(float x, float y) {
			if (hasSelectedPoint()) {
				updateSelectedPoint(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
				selectedPoint.setMoving(false);
			}
		}
		
	};
	
	public static MarkerMove getMarkerMove(ShapeEditor shapeEditor) {
		return shapeEditor.markerMove;
	}
	
	public static GoogleMap getMap(ShapeEditor shapeEditor) {
		return shapeEditor.map;
	}
	
	/**
	 * A polyline (type 2 or 4) needs at least two vertices and a polygon (type 3) at least three;
	 * any other type is never valid. Midpoint handles are not counted.
	 */
	public boolean isValid() {
		int count = getNumberOfPoints();
		return (geometryType == 2 || geometryType == 4) ? count > 1 : (geometryType == 3 ? count > 2 : false);
	}
	
	public ShapeEditor(Context context, GoogleMap map, MarkerMove markerMove, int geometryType, ShapeEditor.OnShapeEditorListener listener) {
		
		this.context = context;
		this.map = map;
		this.geometryType = geometryType;
		this.listener = listener;
		points = new ArrayList<PointEditor>();
		
		strokeColor = context.getResources().getColor(R.color.secondary);
		fillColor = context.getResources().getColor(R.color.secondary_translucent);
		transparentColor = context.getResources().getColor(android.R.color.transparent);
		
		selectedPoint = null;
		undoStack = new ArrayList<String>();
		placemarkId = null;
		polyId = null;
		this.markerMove = markerMove;
		// Makes this editor the receiver of drag events; the handle stays hidden until a point is
		// selected.
		markerMove.setOnMarkerMoveListener(markerMoveListener);
		markerMove.hide();
	}
	
	public int getGeometryType() {
		return geometryType;
	}
	
	/**
	 * Clears the markers and the map shape without writing an undo entry.
	 */
	public void remove() {
		unselectPoint();
		if (points.size() > 0) {
			for (PointEditor point: points) {
				point.remove();
			}
			points.clear();
			updateShapes();
		}
	}
	
	public void addPoint(LatLng latLng) {
		unselectPoint();
		saveUndoState();
		
		if (points.size() > 0) {
			// The new vertex gets a midpoint handle halfway to the previous last vertex; the first
			// vertex gets none.
			LatLng mid = SphericalUtil.middlePoint(points.get(points.size() - 1).getLatLng(), latLng);
			PointEditor midPoint = new PointEditor(context, map, mid, true);
			points.add(midPoint);
		}
		
		PointEditor p = new PointEditor(context, map, latLng, false);
		points.add(p);
		updateShapes();
	}
	
	/**
	 * Replaces all vertices as one undoable step and rebuilds the midpoints between them, just as
	 * repeated addPoint calls would.
	 */
	public void updatePoints(List<LatLng> latLngs) {
		unselectPoint();
		saveUndoState();
		
		if (points.size() > 0) {
			for (PointEditor point: points) {
				point.remove();
			}
			points.clear();
		}
		
		for (LatLng latLng: latLngs) {
			if (points.size() > 0) {
				LatLng mid = SphericalUtil.middlePoint(points.get(points.size() - 1).getLatLng(), latLng);
				PointEditor midPoint = new PointEditor(context, map, mid, true);
				points.add(midPoint);
			}
			
			PointEditor p = new PointEditor(context, map, latLng, false);
			points.add(p);
		}
		updateShapes();
	}
	
	private void updateShapes() {
		// With too few vertices coords stays null, so the listener receives zero length and zero
		// area.
		if (geometryType == 3) {
			List<LatLng> coords = null;
			if (getNumberOfPoints() > 2) {
				coords = getPoints();
				if (polygon != null) {
					polygon.setPoints(coords);
					// Restores the fill that updateMovingPoint makes transparent during a drag.
					polygon.setFillColor(fillColor);
				} else {
					PolygonOptions options = new PolygonOptions();
					options.addAll(coords)
						.strokeWidth(2)
						.strokeColor(strokeColor)
						.fillColor(fillColor)
						.clickable(false)
						.zIndex(101.0F);
					polygon = map.addPolygon(options);
				}
			} else {
				if (polygon != null) {
					polygon.remove();
					polygon = null;
				}
			}
			
			if (listener != null) {
				// The polygon length includes the closing edge from the last vertex back to the
				// first.
				double length = coords == null ? 0 : perimeter(coords);
				double area = 0;
				if (coords != null) {
					area = SphericalUtil.computeArea(coords);
				}
				listener.onPolygonUpdated(length, area);
			}
		} else {
			List<LatLng> coords = null;
			if (getNumberOfPoints() > 1) {
				coords = getPoints();
				if (polyline != null) {
					polyline.setPoints(coords);
				} else {
					PolylineOptions options = new PolylineOptions();
					options.addAll(coords)
						.width(2)
						.color(strokeColor)
						.clickable(false)
						.zIndex(101.0F);
					polyline = map.addPolyline(options);
				}
			} else {
				if (polyline != null) {
					polyline.remove();
					polyline = null;
				}
			}
			if (listener != null) {
				double length = 0;
				if (coords != null) {
					length = SphericalUtil.computeLength(coords);
				}
				listener.onPolylineUpdated(length);
			}
		}
	}
	
	public void removeSelectedPoint() {
		if (selectedPoint != null) {
			// If the selected point is a midpoint, removing it only drops the selection.
			if (!selectedPoint.isMidlePoint()) {
				saveUndoState();
				
				PointEditor selected = selectedPoint;
				int index = points.indexOf(selected);
				
				// A vertex's list neighbours are its midpoints; the first and last vertex have
				// only one each.
				PointEditor removeLeftPoint = null;
				if (index - 1 >= 0 && points.get(index - 1).isMidlePoint()) {
					removeLeftPoint = points.get(index - 1);
				}
				PointEditor removeRightPoint = null;
				if (index + 1 < points.size() && points.get(index + 1).isMidlePoint()) {
					removeRightPoint = points.get(index + 1);
				}
				
				PointEditor removePoint = removeRightPoint;
				
				selected.remove();
				points.remove(selected);
				
				// For an inner vertex, for example removing B from [A, m1, B, m2, C], m2 is
				// deleted and m1 is kept; the block below finds vertices A and C around m1 and
				// moves it to their midpoint, leaving [A, m1, C].
				if (removeLeftPoint != null && removeRightPoint != null) {
					removeRightPoint.remove();
					points.remove(removeRightPoint);
					removePoint = null;
				}
				
				if (removePoint == null) {
					removePoint = removeLeftPoint;
				}
				
				// For an end vertex, for example removing C from [A, m1, B, m2, C], m2 is left
				// after B with no vertex beyond it, so the checks below delete it.
				if (removePoint != null) {
					int i = points.indexOf(removePoint);
					if (i - 1 >= 0 && !points.get(i - 1).isMidlePoint()) {
						if (i + 1 < points.size() && !points.get(i + 1).isMidlePoint()) {
							LatLng mid = SphericalUtil.middlePoint(points.get(i - 1).getLatLng(), points.get(i + 1).getLatLng());
							removePoint.setLatLng(mid);
						} else {
							removePoint.remove();
							points.remove(removePoint);
						}
					} else {
						removePoint.remove();
						points.remove(removePoint);
					}
				}
				
				selectedPoint = null;
				updateShapes();
				markerMove.hide();
			} else {
				unselectPoint();
			}
		}
	}
	
	public void removeAllPoints() {
		unselectPoint();
		if (points.size() > 0) {
			saveUndoState();
			for (PointEditor point: points) {
				point.remove();
			}
			points.clear();
			updateShapes();
		}
	}
	
	public void unselectPoint() {
		if (selectedPoint != null) {
			selectedPoint.setMoving(false);
			selectedPoint = null;
			markerMove.hide();
		}
	}
	
	public boolean hasPoints() {
		return points.size() > 0;
	}
	
	/**
	 * Re-centres the midpoints on either side of a moved vertex; the index ± 2 check makes sure a
	 * vertex lies beyond each midpoint to pair with.
	 */
	private void updateMidPoints(PointEditor point) {
		int index = points.indexOf(point);
		if (index - 2 >= 0 && points.get(index - 1).isMidlePoint()) {
			points.get(index - 1).setLatLng(SphericalUtil.middlePoint(points.get(index - 2).getLatLng(), point.getLatLng()));
		}
		if (index + 2 < points.size() && points.get(index + 1).isMidlePoint()) {
			points.get(index + 1).setLatLng(SphericalUtil.middlePoint(points.get(index + 2).getLatLng(), point.getLatLng()));
		}
	}
	
	/**
	 * Records the state before the edit, so undo returns to it.
	 */
	private void saveUndoState() {
		String state = PolyUtil.encode(getPoints());
		undoStack.add(state);
		if (undoStack.size() > 100) {
			undoStack.remove(0);
		}
	}
	
	/**
	 * Loads a stored shape together with its ids, without writing an undo entry.
	 */
	public void setPoints(List<LatLng> latLngs, Long placemarkId, Long polyId) {
		unselectPoint();
		
		remove();
		
		// A closed ring repeats its first coordinate at the end; the duplicate is removed from the
		// caller's own list so each vertex is held once.
		if (latLngs.get(0).equals(latLngs.get(latLngs.size() - 1))) {
			latLngs.remove(latLngs.size() - 1);
		}
		
		for (LatLng latLng: latLngs) {
			if (points.size() > 0) {
				LatLng mid = SphericalUtil.middlePoint(points.get(points.size() - 1).getLatLng(), latLng);
				PointEditor midPoint = new PointEditor(context, map, mid, true);
				points.add(midPoint);
			}
			
			PointEditor p = new PointEditor(context, map, latLng, false);
			points.add(p);
		}
		
		this.placemarkId = placemarkId;
		this.polyId = polyId;
		
		updateShapes();
	}
	
	public Long getPlacemarkId() {
		return placemarkId;
	}
	
	public Long getPolyId() {
		return polyId;
	}
	
	public boolean hasCached() {
		return undoStack.size() > 0;
	}
	
	/**
	 * Restores the most recent saved vertex list, rebuilding markers and midpoints, and then
	 * discards that entry; undo records nothing itself, so each call steps one entry further back.
	 */
	public void undo() {
		if (undoStack.size() > 0) {
			String state = undoStack.get(undoStack.size() - 1);
			unselectPoint();
			remove();
			if (state != null) {
				List<LatLng> latLngs = PolyUtil.decode(state);
				for (LatLng latLng: latLngs) {
					if (points.size() > 0) {
						LatLng mid = SphericalUtil.middlePoint(points.get(points.size() - 1).getLatLng(), latLng);
						PointEditor midPoint = new PointEditor(context, map, mid, true);
						points.add(midPoint);
					}
					PointEditor p = new PointEditor(context, map, latLng, false);
					points.add(p);
				}
				updateShapes();
			}
			undoStack.remove(undoStack.size() -1 );
		}
	}
	
	public int getNumberOfPoints() {
		int count = 0;
		for (PointEditor point: points) {
			if (!point.isMidlePoint()) {
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * Re-projects the selected point to screen pixels so the drag handle stays on it after the map
	 * view changes.
	 */
	public void requestUpdateMarkerMoving() {
		if (hasSelectedPoint() && markerMove.isShowing()) {
			Point screenMoving = map.getProjection().toScreenLocation(selectedPoint.getLatLng());
			markerMove.updatePosition(screenMoving.x, screenMoving.y);
		}
	}
	
	/**
	 * Moves the selected point and its neighbouring midpoints without an undo entry. The preview
	 * uses the vertices plus the selected point, even when that point is still a midpoint, so a
	 * dragged midpoint already shows as a new corner.
	 */
	public void updateMovingPoint(LatLng latLng) {
		if (selectedPoint != null) {
			selectedPoint.setLatLng(latLng);
			if (!selectedPoint.isMidlePoint()) {
				updateMidPoints(selectedPoint);
			} 
			
			List<LatLng> coord = new ArrayList<LatLng>();
			for (PointEditor point: points) {
				if (point.equals(selectedPoint) || !point.isMidlePoint()) {
					coord.add(point.getLatLng());
				}
			}
			
			if (geometryType == 3) {
				if (coord.size() > 2 && polygon != null) {
					// The fill stays transparent during the drag; updateShapes restores it when
					// the move is committed.
					polygon.setFillColor(transparentColor);
					polygon.setPoints(coord);
				}
				if (listener != null) {
					double perimeter = perimeter(coord);
					double area = SphericalUtil.computeArea(coord);
					listener.onPolygonUpdated(perimeter, area);
				}
			} else {
				if (coord.size() > 1 && polyline != null) {
					polyline.setPoints(coord);
				}
				if (listener != null) {
					double length = SphericalUtil.computeLength(coord);
					listener.onPolylineUpdated(length);
				}
			}
		}
	}
	
	/**
	 * Commits the move with one undo entry. A dragged midpoint becomes a vertex and gets new
	 * midpoints on both sides, so [A, m, B] becomes [A, mL, m, mR, B].
	 */
	public void updateSelectedPoint(LatLng latLng) {
		if (selectedPoint != null) {
			saveUndoState();
			selectedPoint.setLatLng(latLng);
			if (selectedPoint.isMidlePoint()) {
				selectedPoint.setMidlePoint(false);
				PointEditor selected = selectedPoint;
				
				int rightIndex = points.indexOf(selected) + 1;
				if (rightIndex < points.size() && !points.get(rightIndex).isMidlePoint()) {
					LatLng mid = SphericalUtil.middlePoint(points.get(rightIndex).getLatLng(), selected.getLatLng());
					PointEditor midPoint = new PointEditor(context, map, mid, true);
					points.add(rightIndex, midPoint);
				}
				
				// The index is looked up again after the right-hand insertion; inserting at
				// leftIndex + 1 puts the new midpoint directly before the selected point.
				int leftIndex = points.indexOf(selected) - 1;
				if (leftIndex >= 0 && !points.get(leftIndex).isMidlePoint()) {
					LatLng mid = SphericalUtil.middlePoint(points.get(leftIndex).getLatLng(), selected.getLatLng());
					PointEditor midPoint = new PointEditor(context, map, mid, true);
					points.add(leftIndex + 1, midPoint);
				}
			} else {
				selectedPoint.setLatLng(latLng);
				updateMidPoints(selectedPoint);
			}
			updateShapes();
		}
	}
	
	public boolean hasSelectedPoint() {
		return selectedPoint != null;
	}
	
	/**
	 * Matches any of this editor's markers, midpoints included, and opens the drag handle at that
	 * point's screen position; returns false when the marker is not one of them.
	 */
	public boolean selectPoint(Marker marker) {
		for (PointEditor point: points) {
			if (point.getMarker() != null && point.getMarker().equals(marker)) {
				unselectPoint();
				selectedPoint = point;
				selectedPoint.setMoving(true);
				Point screenMoving = map.getProjection().toScreenLocation(selectedPoint.getLatLng());
				markerMove.show(screenMoving.x, screenMoving.y);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns only the vertices, in order, and skips midpoint handles.
	 */
	public List<LatLng> getPoints() {
		List<LatLng> list = new ArrayList<LatLng>();
		for (PointEditor point: points) {
			if (!point.isMidlePoint()) {
				list.add(point.getLatLng());
			}
		}
		return list;
	}

	/** The length of the closed ring: the vertices in order and the edge back to the first. */
	private static double perimeter(List<LatLng> vertices) {
		return SphericalUtil.computeLength(vertices)
				+ SphericalUtil.computeDistanceBetween(vertices.get(vertices.size() - 1), vertices.get(0));
	}
	
	
	/**
	 * Receives the measurements after each redraw and after each drag preview step.
	 */
	public static interface OnShapeEditorListener {

		public abstract void onPolygonUpdated (double perimeter, double area);
		public abstract void onPolylineUpdated(double length);
		
	}
}
