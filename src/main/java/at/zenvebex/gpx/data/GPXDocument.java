/*
 * Collects way points, routes and tracks in insertion order and writes them as one GPX file. The
 * getters return the live lists, so callers may add through them as well as through the add
 * methods.
 */
package at.zenvebex.gpx.data;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A whole GPX file: its way points, routes and tracks.
 */
public class GPXDocument {

	private final List<GPXWayPoint> wayPoints = new ArrayList<GPXWayPoint>();
	private final List<GPXRoute> routes = new ArrayList<GPXRoute>();
	private final List<GPXTrack> tracks = new ArrayList<GPXTrack>();

	public List<GPXWayPoint> getWayPoints() {
		return wayPoints;
	}

	public List<GPXRoute> getRoutes() {
		return routes;
	}

	public List<GPXTrack> getTracks() {
		return tracks;
	}

	public void addWayPoint(GPXWayPoint wayPoint) {
		wayPoints.add(wayPoint);
	}

	public void addRoute(GPXRoute route) {
		routes.add(route);
	}

	public void addTrack(GPXTrack track) {
		tracks.add(track);
	}

	/**
	 * Writes the document as a GPX 1.1 file in UTF-8, in the schema's order: way points, routes,
	 * tracks. A null creator writes this package's name.
	 */
	public void toGPX(String filePath, String creator) throws IOException {
		// Autoflush is off, and UTF-8 matches the XML declaration printed first.
		PrintStream ps = new PrintStream(new FileOutputStream(filePath), false, "UTF-8");
		try {
			ps.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			ps.print("<gpx version=\"1.1\" creator=\"" + (creator == null ? "at.zenvebex.gpx" : creator) + "\"");
			ps.print(" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
			for (GPXWayPoint wayPoint : wayPoints) {
				wayPoint.toGPX(ps);
			}
			for (GPXRoute route : routes) {
				route.toGPX(ps);
			}
			for (GPXTrack track : tracks) {
				track.toGPX(ps);
			}
			ps.print("</gpx>\n");
			// PrintStream swallows IOExceptions; checkError flushes and reports whether any write
			// failed, so it must run after the last print and before close.
			if (ps.checkError()) {
				throw new IOException("writing " + filePath + " failed");
			}
		} finally {
			// Runs on every path, including the thrown IOException.
			ps.close();
		}
	}
}
