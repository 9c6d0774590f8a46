/*
 * Opens the station database once in the constructor and answers station and line lookups with raw
 * SQL over the station, line and platform tables. Every query binds its inputs as ? parameters and
 * maps rows by column index through queryStations or readLine. Each one also turns SQLException
 * into DAOException and closes its cursor in finally.
 */
package com.alnoto.aroeffis.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import com.alnoto.aroeffis.dao.TableContracts.LINE;
import com.alnoto.aroeffis.dao.TableContracts.PLATFORM;
import com.alnoto.aroeffis.dao.TableContracts.STATION;
import com.alnoto.aroeffis.entity.Line;
import com.alnoto.aroeffis.entity.Station;
import com.alnoto.aroeffis.util.Utils;

import java.util.ArrayList;

/**
 * Queries the station database that DBHelper copies from the assets.
 */
public class DAO implements IDAO {

	/**
	 * Qualified with the table name so the platform join stays unambiguous. queryStations reads
	 * these four columns at indexes 0 to 3, so their order is fixed.
	 */
	private static final String STATION_COLUMNS = STATION.TABLE_NAME + "." + STATION.ID + TableContracts.COMMA_SEP
			+ STATION.TABLE_NAME + "." + STATION.NAME + TableContracts.COMMA_SEP
			+ STATION.TABLE_NAME + "." + STATION.LATITUDE + TableContracts.COMMA_SEP
			+ STATION.TABLE_NAME + "." + STATION.LONGITUDE;

	/**
	 * readLine reads these at indexes 0 to 2; addLinesAndRblNumbers appends the RBL number as
	 * index 3.
	 */
	private static final String LINE_COLUMNS = LINE.TABLE_NAME + "." + LINE.ID + TableContracts.COMMA_SEP
			+ LINE.TABLE_NAME + "." + LINE.LABEL + TableContracts.COMMA_SEP
			+ LINE.TABLE_NAME + "." + LINE.VEHICLE;

	private SQLiteDatabase db;

	public DAO(Context context) throws DAOException {
		// A failed copy surfaces as DAOException, and a null database is refused below, so the
		// query methods can use db without checking it.
		DBHelper dbHelper = new DBHelper(context);
		try {
			dbHelper.initDatabase();
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		}
		db = dbHelper.getDb();
		if (db == null)
			throw new DAOException("station database not available");
	}

	@Override
	public ArrayList<Station> getStations(Location location, int count) throws DAOException {
		// Squared distance in degrees, with longitude shortened by cos(latitude) so that the order
		// matches the distance on the ground.
		double cos = Math.cos(Math.toRadians(location.getLatitude()));
		// rawQuery binds every argument as text. SQLite's arithmetic turns them into numbers,
		// LIMIT accepts the integer text, and a negative count means no limit.
		String lat = String.valueOf(location.getLatitude());
		String lon = String.valueOf(location.getLongitude());
		// Example at latitude 48.2: cos² is about 0.444, so a station 0.01° east scores 0.0000444
		// and one 0.01° north scores 0.0001. The east one, about 0.74 km away against 1.11 km,
		// sorts first.
		return queryStations("SELECT " + STATION_COLUMNS + " FROM " + STATION.TABLE_NAME
				+ " ORDER BY (" + STATION.LATITUDE + " - ?) * (" + STATION.LATITUDE + " - ?) + ("
				+ STATION.LONGITUDE + " - ?) * (" + STATION.LONGITUDE + " - ?) * ? LIMIT ?",
				lat, lat, lon, lon, String.valueOf(cos * cos), String.valueOf(count));
	}

	/**
	 * The stations in the order of the line's outward direction ("H").
	 */
	@Override
	public ArrayList<Station> getStations(Line line) throws DAOException {
		// Only platforms in direction H are joined, so stations served only in the other direction
		// are left out.
		return queryStations("SELECT " + STATION_COLUMNS + " FROM " + STATION.TABLE_NAME + " JOIN " + PLATFORM.TABLE_NAME
				+ " ON " + PLATFORM.TABLE_NAME + "." + PLATFORM.FK_STATION_ID + " = " + STATION.TABLE_NAME + "." + STATION.ID
				+ " WHERE " + PLATFORM.TABLE_NAME + "." + PLATFORM.FK_LINE_ID + " = ? AND "
				+ PLATFORM.TABLE_NAME + "." + PLATFORM.DIRECTION + " = ?"
				+ " ORDER BY " + PLATFORM.TABLE_NAME + "." + PLATFORM.ORDER, line.getId(), "H");
	}

	@Override
	public ArrayList<Station> searchStations(String query) throws DAOException {
		// Substring match: an empty query becomes %% and returns every station, and SQLite's LIKE
		// ignores case only for ASCII letters.
		return queryStations("SELECT " + STATION_COLUMNS + " FROM " + STATION.TABLE_NAME
				+ " WHERE " + STATION.NAME + " LIKE ? ORDER BY " + STATION.NAME, "%" + query + "%");
	}

	@Override
	public ArrayList<Station> getAllStations() throws DAOException {
		return queryStations("SELECT " + STATION_COLUMNS + " FROM " + STATION.TABLE_NAME + " ORDER BY " + STATION.NAME);
	}

	@Override
	public void addLinesAndRblNumbers(Station station) throws DAOException {
		Cursor cursor = null;
		try {
			// one row per platform: a line that stops in both directions comes twice
			cursor = db.rawQuery("SELECT " + LINE_COLUMNS + TableContracts.COMMA_SEP + PLATFORM.TABLE_NAME + "." + PLATFORM.RBL_NUMBER
					+ " FROM " + PLATFORM.TABLE_NAME + " JOIN " + LINE.TABLE_NAME
					+ " ON " + LINE.TABLE_NAME + "." + LINE.ID + " = " + PLATFORM.TABLE_NAME + "." + PLATFORM.FK_LINE_ID
					+ " WHERE " + PLATFORM.TABLE_NAME + "." + PLATFORM.FK_STATION_ID + " = ?"
					+ " ORDER BY " + LINE.TABLE_NAME + "." + LINE.ORDER, new String[] { station.getId() });
			while (cursor.moveToNext()) {
				Line line = readLine(cursor);
				// Each platform row yields a fresh Line object, so this check keeps a line once
				// only as far as Line.equals matches them. Nothing is cleared first, so a repeated
				// call adds no duplicates under the same condition.
				if (!station.getLines().contains(line))
					station.addLine(line);
				String rbl = cursor.getString(3);
				if (rbl != null && !rbl.isEmpty() && !station.getRblNumbers().contains(rbl))
					station.addRblNumber(rbl);
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	@Override
	public ArrayList<Line> getAllTramLines() throws DAOException {
		return queryLines("ptTram");
	}

	@Override
	public ArrayList<Line> getAllBusLines() throws DAOException {
		return queryLines("ptBusCity", "ptBusNight");
	}

	@Override
	public ArrayList<Line> getAllMetroLines() throws DAOException {
		return queryLines("ptMetro");
	}

	@Override
	public ArrayList<Line> getAllRegionalLines() throws DAOException {
		return queryLines("ptTrainS", "ptTramWLB", "ptTramVRT");
	}

	private ArrayList<Station> queryStations(String sql, String... args) throws DAOException {
		// No match gives an empty list, never null.
		ArrayList<Station> stations = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				Station station = new Station();
				station.setId(cursor.getString(0));
				station.setName(cursor.getString(1));
				station.setLatitude(cursor.getDouble(2));
				station.setLongitude(cursor.getDouble(3));
				stations.add(station);
			}
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return stations;
	}

	/**
	 * Returns the lines of the given vehicle types in their order.
	 */
	private ArrayList<Line> queryLines(String... vehicles) throws DAOException {
		// One placeholder per vehicle, joined by COMMA_SEP (three for getAllRegionalLines), to
		// match the vehicles array bound below.
		StringBuilder in = new StringBuilder("?");
		for (int i = 1; i < vehicles.length; i++)
			in.append(TableContracts.COMMA_SEP).append("?");
		ArrayList<Line> lines = new ArrayList<>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT " + LINE_COLUMNS + " FROM " + LINE.TABLE_NAME + " WHERE " + LINE.VEHICLE
					+ " IN (" + in + ") ORDER BY " + LINE.ORDER, vehicles);
			while (cursor.moveToNext())
				lines.add(readLine(cursor));
		} catch (SQLException e) {
			throw new DAOException(e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return lines;
	}

	private static Line readLine(Cursor cursor) {
		Line line = new Line();
		line.setId(cursor.getString(0));
		line.setName(cursor.getString(1));
		line.setLineType(Utils.getLineType(cursor.getString(2)));
		return line;
	}
}
