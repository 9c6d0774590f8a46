/*
 * Keeps a segment's track points in order and writes them as a trkseg at depth 2, inside a depth-1
 * trk, with each point at depth 3.
 */
package at.zenvebex.gpx.data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A trkseg: the track points of one unbroken part of a track.
 */
public class GPXSegment extends GPXBaseEntity {

	public static class XML {

		public static final String TAG_TRKSEG = "trkseg";
	}

	/**
	 * getTrackPoints returns this live list, so points added through it appear in the output.
	 */
	private final List<GPXTrackPoint> trackPoints = new ArrayList<GPXTrackPoint>();

	public List<GPXTrackPoint> getTrackPoints() {
		return trackPoints;
	}

	public void addTrackPoint(GPXTrackPoint point) {
		trackPoints.add(point);
	}

	@Override
	public void toGPX(PrintStream ps) {
		openXmlTag(XML.TAG_TRKSEG, ps, new ArrayList<String>(), new ArrayList<String>(), true, 2);
		for (GPXTrackPoint point : trackPoints) {
			point.toGPX(ps);
		}
		closeXmlTag(XML.TAG_TRKSEG, ps, true, 2);
	}
}
