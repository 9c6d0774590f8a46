/*
 * Declares read-only lookups over the bundled station and line data, and every method may throw
 * DAOException, so callers must handle a failed read. Stations are found by position, by line, by
 * name query or all at once, while addLinesAndRblNumbers returns nothing and so fills in the
 * Station it is given.
 */
package com.alnoto.aroeffis.dao;

import android.location.Location;

import com.alnoto.aroeffis.entity.Line;
import com.alnoto.aroeffis.entity.Station;

import java.util.ArrayList;

/**
 * Read access to the stations, lines and platforms of the bundled database.
 */
public interface IDAO {

	/**
	 * Returns the count stations nearest to the location, nearest first.
	 */
	ArrayList<Station> getStations(Location location, int count) throws DAOException;

	/**
	 * Returns the stations served by the line.
	 */
	ArrayList<Station> getStations(Line line) throws DAOException;

	/**
	 * Returns the stations whose name contains the query.
	 */
	ArrayList<Station> searchStations(String query) throws DAOException;

	/**
	 * Returns every station with no filter or ordering stated.
	 */
	ArrayList<Station> getAllStations() throws DAOException;

	/**
	 * Adds the lines that stop at the station and the RBL numbers of its platforms.
	 */
	void addLinesAndRblNumbers(Station station) throws DAOException;

	/**
	 * Each of these four methods returns all lines of one transport kind: tram, bus, metro or
	 * regional.
	 */
	ArrayList<Line> getAllTramLines() throws DAOException;

	ArrayList<Line> getAllBusLines() throws DAOException;

	ArrayList<Line> getAllMetroLines() throws DAOException;

	ArrayList<Line> getAllRegionalLines() throws DAOException;
}
