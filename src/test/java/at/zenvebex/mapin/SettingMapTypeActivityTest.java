/*
 * Tests the map type picker. The pick helper opens a fresh screen, records every row's tag in
 * order and clicks one row. Without offline maps, MAPSFORGE is not listed, and each listed row
 * saves its type and closes the screen. With offline maps enabled, the MAPSFORGE row saves that
 * type and starts OfflineMapActivity.
 */
package at.zenvebex.mapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import at.zenvebex.android.data.UserData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingMapTypeActivityTest {

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** Opens the screen and taps row i; returns the listed types and the screen. */
    private SettingMapTypeActivity pick(int row, List<String> listed) {
        SettingMapTypeActivity activity = Robolectric.buildActivity(SettingMapTypeActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Each row view is tagged with the name of its map type, which is compared with the saved
        // enum's name below.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed.add((String) list.getAdapter().getView(i, null, list).getTag());
        }
        list.getAdapter().getView(row, null, list).performClick();
        return activity;
    }

    @Test
    public void eachListedMapTypeIsSavedWhenPicked() {
        List<String> listed = new ArrayList<String>();
        // This first pick only learns the listed rows; it also clicks row 0, which the loop
        // repeats anyway.
        pick(0, listed);
        assertFalse(listed.contains("MAPSFORGE"));
        for (int row = 0; row < listed.size(); row++) {
            SettingMapTypeActivity activity = pick(row, new ArrayList<String>());
            // Each pick builds a new activity, and the saved choice is read back the way UserData
            // reads it.
            assertEquals(listed.get(row), UserData.getSettingMapType(prefs).name());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void theOfflineMapTypeIsListedWithOfflineMapsAndOpensTheirScreen() {
        // Committed before the screen is built, since the MAPSFORGE row depends on this switch.
        prefs.edit().putBoolean("pref_offline_maps", true).commit();
        List<String> listed = new ArrayList<String>();
        pick(0, listed);
        int row = listed.indexOf("MAPSFORGE");
        assertTrue(row >= 0);

        SettingMapTypeActivity activity = pick(row, new ArrayList<String>());
        assertEquals(UserData.MAP_TYPE.MAPSFORGE, UserData.getSettingMapType(prefs));
        assertEquals(OfflineMapActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
