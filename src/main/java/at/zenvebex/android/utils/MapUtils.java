/*
 * Resolves offline map files by name. The folder comes from the pref_offline_map_stored_paths
 * preference, falling back to a maps folder in the app's external files directory. The other
 * methods check, return or delete the file at that path.
 */
package at.zenvebex.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MapUtils {

	public static boolean mapFileExist(Context context,
			SharedPreferences preferences, String filename) {
		return new File(getOfflineMapFilePath(context, preferences, filename)).exists();
	}

	public static String getOfflineMapFilePath(Context context,
			SharedPreferences preferences, String filename) {
		String path = preferences.getString(
				"pref_offline_map_stored_paths",
				getDefaultOfflineMapStore(context))
				+ "/" + filename;
		// Removes doubled slashes. A stored folder /maps/ joined with a.map gives /maps//a.map,
		// which becomes /maps/a.map.
		return path.replace("//","/");
	}

	public static String getDefaultOfflineMapStore(Context context) {
		return new File(context.getApplicationContext().getExternalFilesDir(null),"maps/")
				.getAbsolutePath();
	}

	public static File getMapFile(Context context,
			SharedPreferences preferences, String filename) {
		return new File(getOfflineMapFilePath(context, preferences, filename));	
	}
	
	public static boolean removeMapFile(Context context,
			SharedPreferences preferences, String filename) {
		File file = new File(getOfflineMapFilePath(context, preferences, filename));
		// Returns false when nothing was deleted, for example when the file is absent.
		return	file.delete();
	}	
}
