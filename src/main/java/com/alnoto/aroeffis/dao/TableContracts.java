/*
 * Collects the table and column names for the LINE, STATION and PLATFORM tables as string
 * constants. PLATFORM links to the other two through its FK_ columns, whose names match the ID
 * columns of STATION and LINE.
 */
package com.alnoto.aroeffis.dao;

/**
 * static variables for tables
 */

public final class TableContracts {

	public TableContracts() {}

	public static final String COMMA_SEP = ",";

	public abstract static class LINE {

		public static final String TABLE_NAME = "LINE";
		public static final String ID = "LINIEN_ID";
		public static final String LABEL = "BEZEICHNUNG";
		/**
		 * STAND is the status column name in all three tables, and REIHENFOLGE is the order column
		 * in both LINE and PLATFORM, so queries joining these tables must qualify those columns
		 * with the table name.
		 */
		public static final String STATUS = "STAND";
		public static final String VEHICLE = "VERKEHRSMITTEL";
		public static final String ORDER = "REIHENFOLGE";
		public static final String REAL_TIME = "ECHTZEIT";
	}

	public abstract static class STATION {

		public static final String TABLE_NAME = "STATION";
		public static final String ID = "HALTESTELLEN_ID";
		public static final String NAME = "NAME";
		public static final String LATITUDE = "WGS84_LAT";
		public static final String LONGITUDE = "WGS84_LON";
		public static final String COMMUNITY = "GEMEINDE";
		public static final String COMMUNITY_ID = "GEMEINDE_ID";
		public static final String TYPE = "TYP";
		public static final String DIVA = "DIVA";
		public static final String STATUS = "STAND";
	}

	public abstract static class PLATFORM {
		public static final String TABLE_NAME = "PLATFORM";
		public static final String ID = "STEIG_ID";
		public static final String FK_STATION_ID = "FK_HALTESTELLEN_ID";
		public static final String FK_LINE_ID = "FK_LINIEN_ID";
		public static final String DIRECTION = "RICHTUNG";
		public static final String RBL_NUMBER = "RBL_NUMMER";
		public static final String PLATFORM = "STEIG";
		public static final String AREA = "BEREICH";
		/**
		 * These names differ from the STATION coordinate columns, so a join of both tables keeps
		 * both coordinate pairs unambiguous.
		 */
		public static final String LATITUDE = "STEIG_WGS84_LAT";
		public static final String LONGITUDE = "STEIG_WGS84_LON";
		public static final String STATUS = "STAND";
		public static final String ORDER = "REIHENFOLGE";
	}
}
