/*
 * Presents the available map types as a checkable list and stores the user's choice. onCreate
 * first forces the locale from the saved language preference, or from the device language when
 * none is saved. It then loads names, values and icons from three parallel resource arrays.
 * loadMapTypes turns each entry into a row map, skipping the mapsforge type unless offline maps
 * are enabled, marking the current choice, and labelling mapsforge with the selected map file's
 * title. A click saves the tagged type, opens the offline map screen for mapsforge, and closes.
 */
package at.zenvebex.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import at.zenvebex.android.adapters.MapTypeAdapter;
import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.android.data.UserData;
import at.zenvebex.map.MapFile;
import at.zenvebex.mapin.OfflineMapActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public abstract class SettingMapTypeActivityAbstract extends Activity {

	public static final String SETTING_MAP_TYPE = "pref_map_type";

	private String[] mapTypeNames, mapTypeValues;
	private TypedArray mapTypeIcons;

	private MapTypeAdapter mapTypeAdapter;
	private ArrayList<HashMap<String, Object>> mapTypeItems;

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting_map_type_activity);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String def = preferences.getString("pref_language_display", null);

		if (def == null) {
			String lang = Locale.getDefault().getLanguage();

			// Only en, es, lt, pl and pt are kept; any other device language falls back to en,
			// e.g. de becomes en.
			switch (lang) {
				case "en":
					def = "en";
					break;
				case "es":
					def = "es";
					break;
				case "lt":
					def = "lt";
					break;
				case "pl":
					def = "pl";
					break;
				case "pt":
					def = "pt";
					break;
				default:
					def = "en";
					break;
			}
		}

		Locale locale = new Locale(def);
		// Changes the process default locale and the application context's resources, not only
		// this activity.
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getApplicationContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());

		mapTypeItems = new ArrayList<HashMap<String, Object>>();
		// Keys icon, title and description bind in that order to the three view ids; rows also
		// carry checked and tag.
		mapTypeAdapter = new MapTypeAdapter(this, mapTypeItems, new String[] {
				"icon", "title", "description" }, new int[] {
				R.id.setting_map_type_icon, R.id.setting_map_type_action,
				R.id.setting_map_type_descriptation });
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(mapTypeAdapter);

		mapTypeNames = getResources().getStringArray(R.array.setting_maptypes_title);
		mapTypeValues = getResources().getStringArray(R.array.setting_maptypes_value);
		mapTypeIcons = getResources().obtainTypedArray(R.array.setting_maptypes_icon);

		loadMapTypes();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling after recycle keeps a later call from recycling the same array twice.
		if (mapTypeIcons != null) {
			mapTypeIcons.recycle();
			mapTypeIcons = null;
		}

		super.onStop();
	}

	private void loadMapTypes() {
		int count = mapTypeNames.length;

		// Matched by enum name, so the value array entries must spell MAP_TYPE names exactly.
		String prefSelected = UserData.getSettingMapType(preferences).name();
		String mapsforge = getString(R.string.myxylem_mapstype_value_mapsforge);
		boolean isPremium = preferences.getBoolean("pref_offline_maps", false);

		mapTypeItems.clear();

		for (int i = 0; i < count; i++) {
			// Any exception while building a row drops that row silently and the loop continues.
			try {
				// offline maps disabled: hide mapsforge
				if (!isPremium && mapsforge.equals(mapTypeValues[i])) {
					continue;
				}

				HashMap<String, Object> item = new HashMap<String, Object>();
				// An entry without an icon resource falls back to the transparent color id.
				item.put("icon", mapTypeIcons.getResourceId(i, android.R.color.transparent));
				item.put("title", mapTypeNames[i]);
				item.put("checked", prefSelected.equals(mapTypeValues[i]));
				item.put("tag", mapTypeValues[i]);

				if (mapsforge.equals(mapTypeValues[i])) {
					MapFile currentMapFile = new OfflineMapHelper(this).getMapSelected();
					if (currentMapFile != null) {
						item.put("description", currentMapFile.getTitle());
					}
				}

				mapTypeItems.add(item);
			} catch (Exception e) {
				// ignore
			}
		}

		// The adapter was given mapTypeItems itself, so this shows the cleared and refilled list.
		mapTypeAdapter.notifyDataSetChanged();
	}

	public void onMaptypeItemClick(View v) {
		if (v != null && v.getTag() != null) {
			// valueOf throws IllegalArgumentException if the tag is not a MAP_TYPE name.
			UserData.MAP_TYPE selectedType = UserData.MAP_TYPE.valueOf((String) v.getTag());
			UserData.setSettingMapType(preferences, selectedType);

			if (selectedType == UserData.MAP_TYPE.MAPSFORGE) {
				startActivity(new Intent(this, OfflineMapActivity.class));
			}

			// The screen closes for every type; for mapsforge the offline map screen has already
			// been started.
			finish();
		}
	}
}
