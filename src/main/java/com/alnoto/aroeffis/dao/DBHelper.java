/*
 * Opens the SQLite file through SQLiteOpenHelper and, on first run, replaces the freshly created
 * empty database with a prebuilt copy from the assets. onCreate only records that the file was
 * new. initDatabase reads that flag after its first getWritableDatabase call, copies the asset
 * over the file and opens it again. getDb returns the handle stored by initDatabase, so it is null
 * until initDatabase has run.
 */
package com.alnoto.aroeffis.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBHelper extends SQLiteOpenHelper {

	private Context context;
	private boolean databaseExists = true;
	private boolean databaseUpToDate = true;

	private SQLiteDatabase database;

	public DBHelper(Context context) {
		super(context, "oeffis.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("DBHelper", "Database doesn't exist.");
		databaseExists = false;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		databaseUpToDate = false;
		Log.d("DBHelper", "a newer version (" + newVersion	+ ") is available for this database.");
	}

	public void initDatabase() {
		database = getWritableDatabase();

		if (!databaseExists) {
			Log.d("DBHelper", "creating new database...");

			try {
				// Closes the open handle before the file underneath it is overwritten by the asset
				// copy.
				close();
				this.getWritableDatabase().close();

				// copy the prepared database from the assets over the empty one
				InputStream is = context.getAssets().open("oeffis.db");
				OutputStream os = new FileOutputStream(context.getDatabasePath("oeffis.db"));
				byte[] buffer = new byte[1024];
				int length;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.close();
				is.close();

				databaseExists = true;

			} catch (IOException e) {
				Log.e("DBHelper", e.getMessage());
				// remove the empty database so the copy is attempted again on the next start
				context.deleteDatabase("oeffis.db");
				throw new SQLException("Could not copy the bundled database", e);
			}

			Log.d("DBHelper", "created database");
			// Opens again so the stored handle points at the copied content instead of the
			// replaced empty file.
			database = getWritableDatabase();
		}
	}

	public SQLiteDatabase getDb() {
		return database;
	}
}
