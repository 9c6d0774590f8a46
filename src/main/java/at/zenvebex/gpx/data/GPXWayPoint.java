/*
 * Holds a GPX waypoint built from a latitude and longitude and writes it as a wpt element. The
 * coordinates become lat and lon attributes, and the optional child elements follow inside,
 * written through inherited put helpers.
 */
package at.zenvebex.gpx.data;

import java.io.PrintStream;
import java.util.ArrayList;

public class GPXWayPoint extends GPXBasePoint {

	public static class XML {

		public static final String TAG_WPT = "wpt";
	}

	

	public GPXWayPoint(float latitude, float longitude) {
		super(latitude, longitude);
	}

	@Override
	public void toGPX(PrintStream ps) {
		
		ArrayList<String> atts = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();

		// Attribute names and values are matched by list position, so these adds must stay in the
		// same order as the value adds below.
		atts.add("lat");
		atts.add("lon");

		values.add(Float.toString(getLatitude()));
		values.add(Float.toString(getLongitude()));

		openXmlTag(XML.TAG_WPT, ps, atts, values, true, 1);

		// Children are written in this fixed order (ele, time, name, type, desc, hdop, vdop), one
		// nesting level deeper than the enclosing wpt tag.
		putFloatValueInXmlIfNotNull("ele", getElevation(), ps, 2);
		putDateTimeValueInXmlIfNotNull("time", getTimeStamp(), ps, 2);
		putStringValueInXmlIfNotNull("name", getName(), ps, 2);
		putStringValueInXmlIfNotNull("type", getType(), ps, 2);
		putStringValueInXmlIfNotNull("desc", getDescription(), ps, 2);
		putFloatValueInXmlIfNotNull("hdop", getHDop(), ps, 2);
		putFloatValueInXmlIfNotNull("vdop", getVDop(), ps, 2);

		closeXmlTag(XML.TAG_WPT, ps, true, 1);
	}

}
