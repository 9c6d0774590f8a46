/*
 * Mutable record for one station that holds its name, coordinates and growing lists of rbl
 * numbers, lines and platforms. getLocation and getPosition expose the coordinates as an Android
 * Location and a maps LatLng. Ordering uses the distance field, which starts at 0.0, so a station
 * whose distance was never set counts as distance zero when sorted.
 */
package com.alnoto.aroeffis.entity;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Haltestellen Entitaet
 */
public class Station implements Comparable<Station> {

	private String id;
	private String name;
	private double latitude;
	private double longitude;
	/**
	 * The getters return these live lists, so callers can change them directly.
	 */
	private ArrayList<String> rblNumbers = new ArrayList<>();
	private ArrayList<Line> lines = new ArrayList<>();
	private ArrayList<Platform> platforms = new ArrayList<>();
	private Location location;
	private boolean hasRegional;
	private boolean hasMetro;
	private Double distance = 0.0;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public Location getLocation() {
		// Built from the coordinates on the first call and cached. setLatitude or setLongitude
		// calls made later do not reach the cached Location.
		if (location == null) {
			location = new Location("");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
		}
		return location;
	}

	public ArrayList<Line> getLines() {
		return lines;
	}

	public ArrayList<String> getRblNumbers() {
		return rblNumbers;
	}

	public ArrayList<Platform> getPlatforms() {
		return platforms;
	}

	public void addLine(Line line) {
		this.lines.add(line);
	}

	public void addRblNumber(String rblNumber) {
		this.rblNumbers.add(rblNumber);
	}

	public void addPlatform(Platform platform) {
		this.platforms.add(platform);
	}

	public boolean hasRegional() {
		return hasRegional;
	}

	public void setHasRegional(boolean hasRegional) {
		this.hasRegional = hasRegional;
	}

	public boolean hasMetro() {
		return hasMetro;
	}

	public void setHasMetro(boolean hasMetro) {
		this.hasMetro = hasMetro;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	@Override
	public String toString() {
		return "Station{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", latitude=" + latitude +
				", longitude=" + longitude +
				", rblNumbers=" + rblNumbers +
				", lines=" + lines +
				", platforms=" + platforms +
				", location=" + location +
				'}';
	}

	/**
	 * Unlike getLocation, builds a new LatLng on each call from the current coordinates.
	 */
	public LatLng getPosition() {
		return new LatLng(this.latitude, this.longitude);
	}

	@Override
	public int compareTo(Station another) {
		// Compares the boxed Double values, so setDistance(null) makes this throw. Example: 120.0
		// sorts before 450.5.
		return this.getDistance().compareTo(another.getDistance());
	}

	/**
	 * Stores the given list reference without copying it, so later addPlatform calls write into
	 * the caller's list.
	 */
	public void setPlatforms(ArrayList<Platform> platforms) {
		this.platforms = platforms;
	}
}
