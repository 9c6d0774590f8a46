package at.zenvebex.mapin.data;

/**
 * Einstellungen fuer die Datenbank
 */

public class DatabaseSetting {
	/**
	 * A SQLiteOpenHelper given this version calls onUpgrade once the number is raised.
	 */
	public static final int DATABASE_VERSION = 23;

	public static final String DATABASE_NAME = "mapin_kml.db";
}
