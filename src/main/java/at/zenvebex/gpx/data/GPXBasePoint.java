/*
 * Stores a point's position and optional values and writes them as one GPX element whose tag the
 * subclass chooses. Latitude and longitude come from the constructor as float and are never null.
 * Every other value is a boxed Float, Date or String, where null means the element is left out of
 * the output.
 */
package at.zenvebex.gpx.data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * A GPX point (wpt, rtept or trkpt): position and the optional values the GPX types share.
 */
public abstract class GPXBasePoint extends GPXBaseEntity {

	private Float latitude;
	private Float longitude;
	private Float elevation;
	private Date timeStamp;
	private String name;
	private String type;
	private String description;
	private Float hDop;
	private Float vDop;

	public GPXBasePoint(float latitude, float longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/** Writes the point as the given element: lat and lon, then the values that are set. */
	protected void toGPX(String tag, PrintStream ps, int indent) {
		// openXmlTag pairs both lists by index, so lat and lon must be added to each in the same
		// order.
		ArrayList<String> atts = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		atts.add("lat");
		atts.add("lon");
		values.add(Float.toString(getLatitude()));
		values.add(Float.toString(getLongitude()));

		openXmlTag(tag, ps, atts, values, true, indent);
		// Children sit one tab deeper than the point and follow the order the GPX 1.1 sequence
		// fixes for these elements: ele, time, name, desc, type, hdop, vdop. Moving a line breaks
		// schema validation.
		putFloatValueInXmlIfNotNull("ele", getElevation(), ps, indent + 1);
		putDateTimeValueInXmlIfNotNull("time", getTimeStamp(), ps, indent + 1);
		putStringValueInXmlIfNotNull("name", getName(), ps, indent + 1);
		putStringValueInXmlIfNotNull("desc", getDescription(), ps, indent + 1);
		putStringValueInXmlIfNotNull("type", getType(), ps, indent + 1);
		putFloatValueInXmlIfNotNull("hdop", getHDop(), ps, indent + 1);
		putFloatValueInXmlIfNotNull("vdop", getVDop(), ps, indent + 1);
		closeXmlTag(tag, ps, true, indent);
	}

	public Float getLatitude() {
		return latitude;
	}

	public Float getLongitude() {
		return longitude;
	}

	public Float getElevation() {
		return elevation;
	}

	public void setElevation(Float elevation) {
		this.elevation = elevation;
	}

	public Date getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Date timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Float getHDop() {
		return hDop;
	}

	public void setHDop(Float hDop) {
		this.hDop = hDop;
	}

	public Float getVDop() {
		return vDop;
	}

	public void setVDop(Float vDop) {
		this.vDop = vDop;
	}
}
