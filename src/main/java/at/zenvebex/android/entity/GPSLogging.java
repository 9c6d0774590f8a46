/*
 * Collects logged map points and keeps a matching shape on a GoogleMap: a polyline for geometry
 * type 2 or a polygon for type 3, redrawn by updateShape after each change to the points. addPoint
 * drops a point that is closer than minDistance to the last kept one, and setPoints and remove
 * replace or clear the list and redraw. After each redraw the listener, if one is set, gets the
 * length and, for polygons, also the area from SphericalUtil. Status, time interval and the
 * picture Uri list are only stored here for callers.
 */
package at.zenvebex.android.entity;

import android.content.Context;
import android.net.Uri;

import at.zenvebex.android.R;
import at.zenvebex.android.mapext.SphericalUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GPSLogging {

	public static final int STATUS_STOP = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_PAUSE = 2;

	public static final double DEFAULT_DISTANCE = 0.1;
	public static final long DEFAULT_INTERVAL = 1000;

	/**
	 * 2 means polyline and 3 means polygon, as updateShape and isValid read it. Any value other
	 * than 3 draws a polyline.
	 */
	private int geometryType = 2;
	private final List<Uri> pictures = new ArrayList<Uri>();
	private Polygon polygon;
	private Polyline polyline;
	private List<LatLng> points = new ArrayList<LatLng>();
	private int status = 0;
	private int strokeColor;
	private int fillColor;
	private GoogleMap map;
	private OnGPSLoggingListener listener;
	private double minDistance;
	private long timeInterval;

	public interface OnGPSLoggingListener {
		public abstract void onPolygonUpdated(double distance, double area);

		public abstract void onPolylineUpdated(double distance);
	}

	public GPSLogging(Context context, GoogleMap map, OnGPSLoggingListener listener) {
		super();
		this.map = map;
		this.listener = listener;
		this.strokeColor = context.getResources().getColor(R.color.dark_blue);
		this.fillColor = context.getResources().getColor(R.color.transparent_blue);
		this.minDistance = DEFAULT_DISTANCE;
		this.timeInterval = DEFAULT_INTERVAL;
		this.geometryType = 2;
	}

	// Redraws the logged track as polygon (type 3) or polyline and notifies the listener
	private void updateShape() {
		if (geometryType == 3) {
			// A polygon needs at least three points. With fewer, any drawn polygon is removed from
			// the map and the field is cleared, so the next valid update creates a new one.
			if (points.size() > 2) {
				if (polygon != null) {
					polygon.setPoints(points);
					polygon.setFillColor(fillColor);
				} else {
					PolygonOptions buildingOutlineOptions = new PolygonOptions()
							.addAll(points).strokeWidth(2).strokeColor(strokeColor)
							.fillColor(fillColor).clickable(false).zIndex(100);
					polygon = map.addPolygon(buildingOutlineOptions);
				}
			} else {
				if (polygon != null) {
					polygon.remove();
					polygon = null;
				}
			}
			// The listener is called after every update, including one that just removed the
			// shape.
			if (listener != null) {
				double distance;
				double area;
				if (points == null)
					distance = 0;
				else distance = SphericalUtil.computeLength(points);
				if (points == null)
					area = 0;
				else area = SphericalUtil.computeArea(points);
				listener.onPolygonUpdated(distance, area);
			}
		} else {
			// A polyline needs two points, and the same remove-and-recreate rule as for the
			// polygon applies.
			if (points.size() > 1) {
				if (polyline != null) {
					polyline.setPoints(points);
				} else {
					PolylineOptions polylineOptions = new PolylineOptions().addAll(points)
							.width(2).color(strokeColor).clickable(false).zIndex(100);
					polyline = map.addPolyline(polylineOptions);
				}
			} else {
				if (polyline != null) {
					polyline.remove();
					polyline = null;
				}
			}
			if (listener != null) {
				double distance;
				if (points == null)
					distance = 0;
				else distance = SphericalUtil.computeLength(points);
				listener.onPolylineUpdated(distance);
			}
		}
	}

	public boolean isValid() {
		int pointsSize = points.size();
		// e.g. three points are valid as either type, two points only as a polyline (type 2), and
		// any other type value is never valid.
		return geometryType == 2 && pointsSize > 1 || geometryType == 3 && pointsSize > 2;
	}

	public double getMinDistance() {
		return minDistance;
	}

	public void setMinDistance(double minDistance) {
		// Values below 0.01 are raised to 0.01, so the spacing never drops to zero.
		if (minDistance < 0.01) minDistance = 0.01;
		this.minDistance = minDistance;
	}

	public long getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(long timeInterval) {
		// Intervals below 200 are raised to 200.
		if (timeInterval < 200) timeInterval = 200;
		this.timeInterval = timeInterval;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getGeometryType() {
		return geometryType;
	}

	public void setGeometryType(int geometryType) {
		// Changing the type does not redraw; the new kind of shape is drawn on the next change to
		// the points.
		this.geometryType = geometryType;
	}

	/**
	 * Returns the live list, and changes made through it are not drawn until a later update runs.
	 */
	public List<LatLng> getPoints() {
		return points;
	}

	/**
	 * Copies the given points into the existing list instead of keeping the caller's list, then
	 * redraws once.
	 */
	public void setPoints(List<LatLng> points) {
		this.points.clear();
		this.points.addAll(points);
		updateShape();
	}

	public void addPoint(LatLng point) {
		boolean distanceValid;
		if (points.size() == 0)
			distanceValid = true;
		else {
			// Distance is measured only against the last kept point. For example, with minDistance
			// 0.1 a point 0.05 away is dropped, and the next point is again measured from that
			// same kept point.
			distanceValid = SphericalUtil.computeDistanceBetween(point,
					points.get(points.size() - 1)) >= minDistance;
		}
		if (distanceValid) {
			points.add(point);
			updateShape();
		}
	}

	public int size() {
		return points.size();
	}

	/**
	 * Clears the points and redraws, which removes the drawn shape. With no points it does
	 * nothing, so the listener is not called.
	 */
	public void remove() {
		if (points.size() > 0) {
			points.clear();
			updateShape();
		}
	}

	public void addPicture(Uri uri) {
		pictures.add(uri);
	}

	public List<Uri> getPictures() {
		return pictures;
	}
}
