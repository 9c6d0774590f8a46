/*
 * Receives SAX events and keeps at most one open track, segment, route and point at a time. The
 * open point is filled from its child elements until its end tag moves it into its parent or the
 * document. Character data gathers in one buffer that every start and end tag clears, so a leaf's
 * value is only its own text. Each tag also records the locator position, so after a failed parse
 * getErrorLine and getErrorColumn show where it stopped. One handler serves one parse, because its
 * document and counts are never reset.
 */
package at.zenvebex.gpx.xml;

import at.zenvebex.gpx.data.GPXBaseEntity;
import at.zenvebex.gpx.data.GPXBasePoint;
import at.zenvebex.gpx.data.GPXDocument;
import at.zenvebex.gpx.data.GPXRoute;
import at.zenvebex.gpx.data.GPXRoutePoint;
import at.zenvebex.gpx.data.GPXSegment;
import at.zenvebex.gpx.data.GPXTrack;
import at.zenvebex.gpx.data.GPXTrackPoint;
import at.zenvebex.gpx.data.GPXWayPoint;

import java.text.ParseException;
import java.util.Date;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a GPXDocument from wpt, rte/rtept and trk/trkseg/trkpt elements and
 * reports each finished element, with the running count of its kind, to the progress listener.
 */
public class GpxParserHandler extends DefaultHandler {

	private final GpxParserProgressListener listener;
	private final GPXDocument document = new GPXDocument();
	private final StringBuilder text = new StringBuilder();

	private Locator locator;
	private int errorLine = -1;
	private int errorColumn = -1;

	private GPXTrack track;
	private GPXSegment segment;
	private GPXRoute route;
	/**
	 * Shared by all three point kinds; endElement tells them apart with instanceof.
	 */
	private GPXBasePoint point;
	private DatatypeFactory datatypeFactory;

	/**
	 * Running totals per kind, incremented before each callback, so the first element of a kind is
	 * reported as 1.
	 */
	private int wayPointCount;
	private int routeCount;
	private int routePointCount;
	private int trackCount;
	private int segmentCount;
	private int trackPointCount;

	public GpxParserHandler(GpxParserProgressListener listener) {
		this.listener = listener;
	}

	public GPXDocument getDocument() {
		return document;
	}

	/** Line of the last element read, -1 if none. */
	public int getErrorLine() {
		return errorLine;
	}

	public int getErrorColumn() {
		return errorColumn;
	}

	@Override
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		markPosition();
		text.setLength(0);
		// A namespace-aware parser fills localName. Otherwise localName is empty and qName, e.g.
		// trkpt, is used.
		String name = name(localName, qName);
		if (name.equals(GPXWayPoint.XML.TAG_WPT)) {
			point = new GPXWayPoint(coordinate(atts, "lat"), coordinate(atts, "lon"));
		} else if (name.equals(GPXTrackPoint.XML.TAG_TRKPT)) {
			point = new GPXTrackPoint(coordinate(atts, "lat"), coordinate(atts, "lon"));
		} else if (name.equals(GPXRoutePoint.XML.TAG_RTEPT)) {
			point = new GPXRoutePoint(coordinate(atts, "lat"), coordinate(atts, "lon"));
		} else if (name.equals(GPXTrack.XML.TAG_TRK)) {
			track = new GPXTrack();
		} else if (name.equals(GPXSegment.XML.TAG_TRKSEG)) {
			segment = new GPXSegment();
		} else if (name.equals(GPXRoute.XML.TAG_RTE)) {
			route = new GPXRoute();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		markPosition();
		String name = name(localName, qName);
		// Trimmed, so a value written on its own indented line, such as ele with surrounding
		// newlines and tabs, still parses as 12.5.
		String value = text.toString().trim();
		text.setLength(0);

		// An end tag closes a point only if the open point has the matching kind. A wpt end tag
		// while a trkpt is open falls to the pointValue branch and is ignored there.
		if (name.equals(GPXWayPoint.XML.TAG_WPT) && point instanceof GPXWayPoint) {
			GPXWayPoint wayPoint = (GPXWayPoint) point;
			point = null;
			document.addWayPoint(wayPoint);
			listener.onGpxNewWayPointParsed(++wayPointCount, wayPoint);
		} else if (name.equals(GPXTrackPoint.XML.TAG_TRKPT) && point instanceof GPXTrackPoint) {
			GPXTrackPoint trackPoint = (GPXTrackPoint) point;
			point = null;
			// A track point outside any trkseg is still counted and reported but not kept in the
			// document. The same holds for route points outside rte and for segments outside trk.
			if (segment != null) {
				segment.addTrackPoint(trackPoint);
			}
			listener.onGpxNewTrackPointParsed(++trackPointCount, trackPoint);
		} else if (name.equals(GPXRoutePoint.XML.TAG_RTEPT) && point instanceof GPXRoutePoint) {
			GPXRoutePoint routePoint = (GPXRoutePoint) point;
			point = null;
			if (route != null) {
				route.addRoutePoint(routePoint);
			}
			listener.onGpxNewRoutePointParsed(++routePointCount, routePoint);
		} else if (point != null) {
			pointValue(name, value);
		} else if (name.equals(GPXSegment.XML.TAG_TRKSEG) && segment != null) {
			GPXSegment done = segment;
			segment = null;
			if (track != null) {
				track.addSegment(done);
			}
			listener.onGpxNewSegmentParsed(++segmentCount, done);
		} else if (name.equals(GPXTrack.XML.TAG_TRK) && track != null) {
			GPXTrack done = track;
			track = null;
			document.addTrack(done);
			listener.onGpxNewTrackParsed(++trackCount, done);
		} else if (name.equals(GPXRoute.XML.TAG_RTE) && route != null) {
			GPXRoute done = route;
			route = null;
			document.addRoute(done);
			listener.onGpxNewRouteParsed(++routeCount, done);
		} else if (route != null) {
			if (name.equals("name")) {
				route.setName(value);
			} else if (name.equals("desc")) {
				route.setUserDescription(value);
			}
		} else if (track != null && segment == null) {
			if (name.equals("name")) {
				track.setName(value);
			} else if (name.equals("desc")) {
				track.setUserDescription(value);
			}
		}
	}

	/** A value of the open point; one that is not a number or date is left unset. */
	private void pointValue(String name, String value) {
		// Unknown child names, e.g. cmt or sym, fall through every branch. An empty or non-numeric
		// ele, hdop or vdop throws NumberFormatException and leaves that value unset.
		try {
			if (name.equals("ele")) {
				point.setElevation(Float.valueOf(value));
			} else if (name.equals("time")) {
				point.setTimeStamp(parseTime(value));
			} else if (name.equals("name")) {
				point.setName(value);
			} else if (name.equals("desc")) {
				point.setDescription(value);
			} else if (name.equals("type")) {
				point.setType(value);
			} else if (name.equals("hdop")) {
				point.setHDop(Float.valueOf(value));
			} else if (name.equals("vdop")) {
				point.setVDop(Float.valueOf(value));
			}
		} catch (NumberFormatException e) {
		} catch (ParseException e) {
		}
	}

	/**
	 * A time in the entity format, or else any xsd:dateTime with fractional seconds or an offset.
	 * The factory for the latter is made once per parse, on the first such time.
	 */
	private Date parseTime(String value) throws ParseException {
		try {
			// Tries the strict UTC format first. For example, 2020-05-01T12:30:00.250+02:00 fails
			// there at the dot and is read by the factory as 10:30:00.250 UTC.
			return GPXBaseEntity.dateFormat().parse(value);
		} catch (ParseException e) {
			try {
				if (datatypeFactory == null) {
					datatypeFactory = DatatypeFactory.newInstance();
				}
				return datatypeFactory.newXMLGregorianCalendar(value).toGregorianCalendar().getTime();
			} catch (IllegalArgumentException | DatatypeConfigurationException ex) {
				// Rethrows the first ParseException, so a time that neither form accepts stays
				// unset in pointValue.
				throw e;
			}
		}
	}

	/** A missing or malformed lat or lon ends the parse with a SAXException. */
	private float coordinate(Attributes atts, String name) throws SAXException {
		// A missing attribute gives null, whose trim throws NullPointerException. Catching
		// RuntimeException turns that and a NumberFormatException alike into a SAXException; e.g.
		// lat="abc" gives invalid lat "abc".
		String value = atts.getValue(name);
		try {
			return Float.parseFloat(value.trim());
		} catch (RuntimeException e) {
			throw new SAXException("invalid " + name + " \"" + value + "\"");
		}
	}

	private void markPosition() {
		if (locator != null) {
			errorLine = locator.getLineNumber();
			errorColumn = locator.getColumnNumber();
		}
	}

	private static String name(String localName, String qName) {
		return localName != null && localName.length() > 0 ? localName : qName;
	}

	/**
	 * Callbacks run inside endElement after the element is attached where it belongs. The three
	 * that may throw SAXException can stop the parse, which then fails at the current locator
	 * position.
	 */
	public static interface GpxParserProgressListener {

		public void onGpxNewTrackParsed(int count, GPXTrack track) throws SAXException;

		public void onGpxNewRouteParsed(int count, GPXRoute route) throws SAXException;

		public void onGpxNewSegmentParsed(int count, GPXSegment seg);

		public void onGpxNewTrackPointParsed(int count, GPXTrackPoint point);

		public void onGpxNewRoutePointParsed(int count, GPXRoutePoint point);

		public void onGpxNewWayPointParsed(int count, GPXWayPoint point) throws SAXException;
	}
}
