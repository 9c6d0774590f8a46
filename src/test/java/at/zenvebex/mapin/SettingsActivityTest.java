/*
 * Drives the preference screen by clicking preferences through its list view and working the
 * dialogs they open. Each stored value is then read the way the rest of the app reads it, either
 * through UserData or through the raw preference key. The second test checks that the premium
 * switches start out disabled.
 */
package at.zenvebex.mapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.NumberPicker;

import at.zenvebex.android.data.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsActivityTest {

    /**
     * Finds the preference's row in the root adapter by identity and clicks that row the way a tap
     * would; an unknown key fails the test.
     */
    private static void click(SettingsActivity activity, String key) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        ListAdapter items = screen.getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == activity.findPreference(key)) {
                activity.getListView().performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * Depth-first search of a view tree for the first NumberPicker, so the picker is found without
     * knowing its id; it returns null when there is none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) return (NumberPicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker p = findPicker(((ViewGroup) view).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    @Test
    public void aChangedSettingIsStoredAsItsReadersReadIt() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        click(activity, "pref_search_type");
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 1 of the search type list is expected to store OPENSTREETMAP.
        list.getListView().performItemClick(null, 1, 0);
        // the list closes itself through a post to its window, which is not attached here
        list.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserData.SEARCH_TYPE.OPENSTREETMAP, UserData.getSettingSearchType(prefs));

        click(activity, "pref_maximum_shapes_on_map");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test expects picker value 4 to be stored as 50 and shown as the summary, so picker
        // values are positions rather than amounts. The default of 100 in getInt means a missing
        // key would fail the check.
        findPicker(picker.getWindow().getDecorView()).setValue(4);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, prefs.getInt("pref_maximum_shapes_on_map", 100));
        assertEquals("50", activity.findPreference("pref_maximum_shapes_on_map").getSummary());

        click(activity, "pref_default_pin_color");
        Dialog colors = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) colors.findViewById(R.id.WaypointIconColorGrid);
        // Grid position 2 is expected to store the resolved pin_orange color as an int, not a
        // resource id.
        grid.performItemClick(null, 2, 0);
        assertEquals(ContextCompat.getColor(activity, R.color.pin_orange), prefs.getInt("pref_default_pin_color", 0));

        click(activity, "pref_default_pin_icon");
        grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid);
        grid.performItemClick(null, 1, 0);
        // The icon grid stores the adapter's item itself as the preference string.
        assertEquals(grid.getAdapter().getItem(1), prefs.getString("pref_default_pin_icon", null));
    }

    @Test
    public void premiumSwitchesCannotBeTurnedOnWhileLocked() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // Each of these switches is disabled, so it cannot be turned on from this screen.
        for (String key : new String[] { "pref_wms_layers", "pref_offline_maps", "pref_file_gpx" }) {
            Preference preference = activity.findPreference(key);
            assertFalse(key, preference.isEnabled());
        }
    }
}
