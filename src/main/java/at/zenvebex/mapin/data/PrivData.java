/*
 * Keeps two fixed arrays of API key strings as static constants, one for Google services and one
 * for MapQuest services.
 */
package at.zenvebex.mapin.data;

/**
 * privat genutzte statische Variablen
 */

public class PrivData {
	public static final String[] API_KEYS = {
			"YOUR_GOOGLE_API_KEY_1",
			"YOUR_GOOGLE_API_KEY_2",
			"YOUR_GOOGLE_API_KEY_3",
			"YOUR_GOOGLE_API_KEY_4",
			"YOUR_GOOGLE_API_KEY_5"};

	/**
	 * Eleven entries against five in the Google array, so one index cannot be used for both
	 * arrays.
	 */
	public static final String[] MAPQUEST_API_KEYS = {
			"YOUR_MAPQUEST_API_KEY_1",
			"YOUR_MAPQUEST_API_KEY_2",
			"YOUR_MAPQUEST_API_KEY_3",
			"YOUR_MAPQUEST_API_KEY_4",
			"YOUR_MAPQUEST_API_KEY_5",
			"YOUR_MAPQUEST_API_KEY_6",
			"YOUR_MAPQUEST_API_KEY_7",
			"YOUR_MAPQUEST_API_KEY_8",
			"YOUR_MAPQUEST_API_KEY_9",
			"YOUR_MAPQUEST_API_KEY_10",
			"YOUR_MAPQUEST_API_KEY_11"};
}
