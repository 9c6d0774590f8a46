/*
 * Holds app-wide state in static fields and wraps SharedPreferences reads and writes for the app's
 * settings. Enum settings are stored as their name() strings and read back with valueOf, so each
 * enum getter catches the exception that an unknown or renamed constant raises and returns a fixed
 * value instead. Every accessor accepts a null SharedPreferences: getters then return a fixed or
 * supplied value, and setters do nothing. The static fields are shared by every caller and have no
 * locking.
 */
package at.zenvebex.android.data;

import android.content.SharedPreferences;
import android.location.Location;

public class UserData {

	public static String language = "en";
	
	/**
	 * Null until setCurrentLocation stores a fix, so readers must handle null.
	 */
	public static Location currentLocation = null;
	
	public static MAP_TYPE currentMapType = MAP_TYPE.OPENSTREETMAP;
	
	public static SEARCH_TYPE currentSearchType = SEARCH_TYPE.OPENSTREETMAP;

	/**
	 * The place search server (setting pref_search_server), read with the search type.
	 */
	public static String searchServer = "https://open.mapquestapi.com";

	public static void setCurrentLocation(Location currentLocation) {
		UserData.currentLocation = currentLocation;
	}

	/**
	 * Reads the stored name and converts it with valueOf. A stored string that matches no
	 * constant, for example after a constant is renamed, throws, and the catch turns that into
	 * DISTANCE_ASC.
	 */
	public static ORDER_BY getSettingOrderBy(SharedPreferences prefs){
		try {
			if(prefs != null)
				return ORDER_BY.valueOf(prefs.getString("pref_waypoints_orderby",ORDER_BY.DISTANCE_ASC.name()));
			else
				return ORDER_BY.DISTANCE_ASC;
		} catch (Exception e) {
			return ORDER_BY.DISTANCE_ASC;
		}
	}
	public static void setSettingOrderBy(SharedPreferences prefs, ORDER_BY value){
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_waypoints_orderby", value.name());
			// commit writes synchronously and returns a result that is ignored here; the apply
			// calls below write in the background instead.
			editor.commit();
		}
	}
	public static COORD_FORMAT getSettingCoordFormat(SharedPreferences prefs){
		try {
			if(prefs != null)
				return COORD_FORMAT.valueOf(prefs.getString("pref_coordinator_format",COORD_FORMAT.WGS84.name()));
			else
				return  COORD_FORMAT.WGS84;
		} catch (Exception e) {
			return COORD_FORMAT.WGS84;
		}
	} 
	public static SEARCH_TYPE getSettingSearchType(SharedPreferences prefs){
		try {
			if(prefs != null)
				return SEARCH_TYPE.valueOf(prefs.getString("pref_search_type",SEARCH_TYPE.GOOGLEMAPS.name()));
			else
				return SEARCH_TYPE.OPENSTREETMAP;
		} catch (Exception e) {
			return SEARCH_TYPE.GOOGLEMAPS;
		}
	}
	public static MAP_TYPE getSettingMapType(SharedPreferences prefs){
		try {
			if(prefs != null)
				return MAP_TYPE.valueOf(prefs.getString("pref_map_type",MAP_TYPE.OPENSTREETMAP.name()));
			else
				return MAP_TYPE.OPENSTREETMAP;
		} catch (Exception e) {
			return MAP_TYPE.MAPQUEST;
		}
	}
	public static void setSettingMapType(SharedPreferences prefs, MAP_TYPE value){
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("pref_map_type",value.name());
			editor.apply();
		}
	}
	/**
	 * Once a key is removed, later getters return the default that their caller passes in.
	 */
	public static void removeSetting(SharedPreferences prefs,  String key){
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(key);
			editor.apply();
		}
	}
	public static void setSettingString(SharedPreferences prefs, String key, String value){
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key,value);
			editor.apply();
		}
	}
	public static String getSettingString(SharedPreferences prefs, String key, String value){
		if(prefs != null)
			return prefs.getString(key, value);
		else
			return value;
	}
	public static void setSettingLong(SharedPreferences prefs, String key, long value){
		if(prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key,value);
			editor.apply();
		}
	}
	public static long getSettingLong(SharedPreferences prefs, String key, long defaultValue){
		if(prefs != null)
			return prefs.getLong(key,defaultValue);
		else
			return defaultValue;
	}
	/**
	 * Skips the write when the key already holds the same value: with true stored, passing true
	 * returns early, while a missing key or a stored false leads to putBoolean. The contains check
	 * is needed because getBoolean returns the passed value for a missing key, which would
	 * otherwise look like a match and the value would never be written.
	 */
	public static void setSettingBoolean(SharedPreferences prefs, String key, boolean value){
		if(prefs != null)
			if(prefs.contains(key) && prefs.getBoolean(key, value) == value)
				return;
			else{
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(key,value);
				editor.apply();
			}
	}
	public static boolean getSettingBoolean(SharedPreferences prefs, String key, boolean value){
		if(prefs != null)
			return prefs.getBoolean(key,value);
		else
			return false;
	}

	public enum COORD_FORMAT {
		/**
		 * longlat as degree
		 */
		WGS84,
		EPSG31256,
		/**
		 * UTM Zone 35
		 */
		EPSG32635,
		EPSG3301,
		EPSG3857,
		EPSG4326,
		/**
		 * Universal Transverse Mercator (UTM)
		 */
		UTM_WGS84,
		/**
		 * Degree, minute, second WGS84 format 
		 */
		DMS_WGS84,
		/**
		 * Degree, decimal minute WGS84 format 
		 */
		DMINUTE_WGS84

	}

	/**
	 * setSettingMapType stores these constant names, so renaming one makes values already stored
	 * unreadable by valueOf.
	 */
	public enum MAP_TYPE {
		
		GOOGLEMAPS,
		GOOGLESATELITE,
		GOOGLEHYBRID,
		OPENCYCLE_MAP,
		OPENSTREETMAP,
		MAPQUEST,
		MAPBOX,
		MAPQUEST_AERIAL,
		OVI_MAP,
		OVI_SATELLITE_MAP,
		MAPSFORGE,
		TOPO_MAP
	}

	public enum ORDER_BY {
		DISTANCE_ASC,
		DISTANCE_DESC,
		ALPHABE_ASC,
		ALPHABE_DESC,
		ORIGIN
	}

	public enum SEARCH_TYPE {
		
		GOOGLEMAPS,
		OPENSTREETMAP
		
	}
}
