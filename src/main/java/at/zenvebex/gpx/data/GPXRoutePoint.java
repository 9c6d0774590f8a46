/*
 * A route point that writes itself as an rtept at depth 2, directly inside the depth-1 rte.
 */
package at.zenvebex.gpx.data;

import java.io.PrintStream;

public class GPXRoutePoint extends GPXBasePoint {

	public static class XML {

		public static final String TAG_RTEPT = "rtept";
	}

	public GPXRoutePoint(float latitude, float longitude) {
		super(latitude, longitude);
	}

	@Override
	public void toGPX(PrintStream ps) {
		toGPX(XML.TAG_RTEPT, ps, 2);
	}
}
