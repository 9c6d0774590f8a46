/*
 * Mutable record for one platform that refers to its station and a single line, carries an rbl
 * string and coordinates, and collects further lines in a list. Instances sort by the rbl string
 * alone, so platforms with equal rbl values tie and the values compare as text.
 */
package com.alnoto.aroeffis.entity;

import java.util.ArrayList;

/**
 * Steig Entitaet
 */
public class Platform implements Comparable<Platform> {

	private String id;
	private Station station;
	private Line line;
	private String direction;
	/**
	 * Starts as an empty string so compareTo works before setRbl is called; passing null to setRbl
	 * makes comparisons throw.
	 */
	private String rbl = "";
	private String platform;
	private double latitude;
	private double longitude;
	private ArrayList<Line> lines = new ArrayList<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Station getStation() {
		return station;
	}

	public void setStation(Station station) {
		this.station = station;
	}

	public Line getLine() {
		return line;
	}

	public void setLine(Line line) {
		this.line = line;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getRbl() {
		return rbl;
	}

	public void setRbl(String rbl) {
		this.rbl = rbl;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Returns the live list, so changes made by callers alter this platform.
	 */
	public ArrayList<Line> getLines() {
		return lines;
	}

	public void addLine(Line line) {
		this.lines.add(line);
	}

	@Override
	public String toString() {
		return "Platform{" +
				"id='" + id + '\'' +
				", station=" + station +
				", line=" + line +
				", direction='" + direction + '\'' +
				", rbl='" + rbl + '\'' +
				", platform='" + platform + '\'' +
				", latitude='" + latitude + '\'' +
				", longitude='" + longitude + '\'' +
				", lines=" + lines + '}';
	}

	@Override
	public int compareTo(Platform another) {
		// Text comparison: rbl "10" sorts before "9" because '1' precedes '9'.
		return this.getRbl().compareTo(another.rbl);
	}
}
