/*
 * A track point that writes itself as a trkpt at depth 3, inside a depth-2 trkseg.
 */
package at.zenvebex.gpx.data;

import java.io.PrintStream;

public class GPXTrackPoint extends GPXBasePoint {

	public static class XML {

		public static final String TAG_TRKPT = "trkpt";
	}

	public GPXTrackPoint(float latitude, float longitude) {
		super(latitude, longitude);
	}

	@Override
	public void toGPX(PrintStream ps) {
		toGPX(XML.TAG_TRKPT, ps, 3);
	}
}
