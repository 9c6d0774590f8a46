/*
 * Builds the preference screen from R.xml.preferences and wires a few special entries to the
 * default shared preferences. In onCreate the premium entries are enabled or disabled once from
 * the unlock flag, and the maximum-shapes picker is stored as an int. The pin colour and pin icon
 * entries open pickers instead of a plain editor. Both pickers write straight to the stored
 * preferences and then refresh their preview entries, so the previews match what is stored. The
 * setting field must be assigned in onCreate before any helper here runs.
 */
package at.zenvebex.android;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import at.zenvebex.android.adapters.WaypointIconSharpAdapter;
import at.zenvebex.android.colorpicker.ColorPickerDialog;
import at.zenvebex.android.ui.NumberPickerPreference;
import at.zenvebex.android.ui.PreferenceColor;
import at.zenvebex.android.ui.PreferencePinIcon;

/**
 * The settings screen. Values are stored in the default shared preferences, where the other
 * screens read them. The premium switches can only be changed once the premium features are
 * unlocked.
 */
@SuppressWarnings("deprecation")
public abstract class SettingsActivityAbstract extends PreferenceActivity {

	/**
	 * Keys of the entries that follow the unlock flag; a key the XML does not declare is skipped
	 * by the null check below.
	 */
	private static final String[] PREMIUM_PREFERENCES = { "pref_wms_layers", "pref_offline_maps", "pref_file_gpx" };

	private SharedPreferences setting;
	private PreferenceColor pinColorPreference;
	private PreferencePinIcon pinIconPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setting = PreferenceManager.getDefaultSharedPreferences(this);
		addPreferencesFromResource(R.xml.preferences);

		// Read once per onCreate, so an unlock while the screen is open shows only after the
		// activity is created again.
		boolean unlocked = setting.getBoolean("pref_premium_features_unlocked", false);
		for (String key : PREMIUM_PREFERENCES) {
			Preference preference = findPreference(key);
			if (preference != null) {
				preference.setEnabled(unlocked);
			}
		}

		// The number picker shows its value as summary and hands the picked number on; it is
		// stored here as the int its readers expect.
		NumberPickerPreference maximumShapes = (NumberPickerPreference) findPreference("pref_maximum_shapes_on_map");
		// Starts from the stored int, or 100 when nothing is stored yet.
		maximumShapes.setSummary(String.valueOf(setting.getInt("pref_maximum_shapes_on_map", 100)));
		maximumShapes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The cast assumes the picker delivers an Integer; returning true lets the
				// preference accept the new value as well.
				setting.edit().putInt(preference.getKey(), (Integer) newValue).apply();
				return true;
			}
		});

		// The casts here assume the XML declares these keys with exactly these preference types;
		// otherwise findPreference gives null or the cast fails.
		pinColorPreference = (PreferenceColor) findPreference("pref_default_pin_color");
		// The preview starts from the stored colour, falling back to R.color.default_pin_color
		// when the key is unset.
		pinColorPreference.setColor(getPinColor());
		pinColorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showColorPicker();
				return true;
			}
		});

		pinIconPreference = (PreferencePinIcon) findPreference("pref_default_pin_icon");
		// The preview starts from the stored icon name, falling back to R.string.pin_default.
		pinIconPreference.setIcon(getPinIcon());
		pinIconPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showIconPicker();
				return true;
			}
		});
	}

	private int getPinColor() {
		return setting.getInt("pref_default_pin_color", ContextCompat.getColor(this, R.color.default_pin_color));
	}

	private String getPinIcon() {
		return setting.getString("pref_default_pin_icon", getString(R.string.pin_default));
	}

	/**
	 * Opens at the current colour; every colour passed to onColorChanged is stored at once, with
	 * no separate confirm step here.
	 */
	private void showColorPicker() {
		ColorPickerDialog dialog = new ColorPickerDialog(this, getPinColor());
		dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				setting.edit().putInt("pref_default_pin_color", color).apply();
				pinColorPreference.setColor(color);
				// the pin icon is drawn in the pin color
				pinIconPreference.setIcon(getPinIcon());
			}
		});
		dialog.show();
	}

	/**
	 * A tap on a grid cell stores that icon name and closes the dialog; the cancel button closes
	 * it without storing anything.
	 */
	private void showIconPicker() {
		View layout = getLayoutInflater().inflate(R.layout.waypoint_icon_grid, null);
		// The dialog is shown first and kept final so the click listeners below can dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.menu_select_marker)
				.setView(layout).show();

		WaypointIconSharpAdapter adapter = new WaypointIconSharpAdapter(this, null);
		// Passes the marker_selected_color resource and the stored pin colour to the adapter;
		// notifyDataSetChanged makes the grid draw with them.
		adapter.updateColor(ContextCompat.getColor(this, R.color.marker_selected_color), getPinColor());
		adapter.notifyDataSetChanged();
		GridView grid = (GridView) layout.findViewById(R.id.grid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items are the icon name strings stored under
				// pref_default_pin_icon.
				String icon = (String) parent.getAdapter().getItem(position);
				setting.edit().putString("pref_default_pin_icon", icon).apply();
				pinIconPreference.setIcon(icon);
				dialog.dismiss();
			}
		});
		layout.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
