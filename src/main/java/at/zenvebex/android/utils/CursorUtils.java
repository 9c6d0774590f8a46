package at.zenvebex.android.utils;

import android.database.Cursor;

/**
 * Utility zum extrahieren von in den Datenbank Spalten gespeicherten Werten aus einem Cursor
 *
 */
public class CursorUtils {
    /**
     * Extrahierung Title eines Place aus dem Cursor
     *
     * @param cursor Cursor, der auf einer Placemark-Zeile steht
     */
	public static String getPlacemarkTitle(Cursor cursor) {
        // The cursor's projection must include the pla_name column; only the current row is read.
        return cursor.getString(cursor.getColumnIndex("pla_name"));
    }
}
