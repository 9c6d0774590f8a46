/*
 * Holds a route's name, desc and ordered route points and writes them as an rte element at depth 1
 * inside gpx. Name and desc go at depth 2, and each point writes itself.
 */
package at.zenvebex.gpx.data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A rte: name, description and its route points.
 */
public class GPXRoute extends GPXBaseEntity {

	/**
	 * Tag name shared with the parser, which matches start and end tags against it.
	 */
	public static class XML {

		public static final String TAG_RTE = "rte";
	}

	private String name;
	private String userDescription;
	private final List<GPXRoutePoint> routePoints = new ArrayList<GPXRoutePoint>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The desc element. */
	public String getUserDescription() {
		return userDescription;
	}

	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}

	public List<GPXRoutePoint> getRoutePoints() {
		return routePoints;
	}

	public void addRoutePoint(GPXRoutePoint point) {
		routePoints.add(point);
	}

	@Override
	public void toGPX(PrintStream ps) {
		// Empty attribute lists give a bare <rte>; a route with no points is still written with
		// both tags.
		openXmlTag(XML.TAG_RTE, ps, new ArrayList<String>(), new ArrayList<String>(), true, 1);
		putStringValueInXmlIfNotNull("name", name, ps, 2);
		putStringValueInXmlIfNotNull("desc", userDescription, ps, 2);
		for (GPXRoutePoint point : routePoints) {
			point.toGPX(ps);
		}
		closeXmlTag(XML.TAG_RTE, ps, true, 1);
	}
}
