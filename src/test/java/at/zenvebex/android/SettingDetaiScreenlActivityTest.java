/*
 * Checks that the detail-field settings screen writes each field's shown state and its order into
 * the default preferences, and reads both back when opened again. Toggling the first row stores
 * false under that item's display key, and dragging row 0 onto row 1 stores 1 and 0 under the two
 * items' position keys.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import at.zenvebex.android.adapters.DetailScreenListAdapter;
import at.zenvebex.android.entity.ScreenDetailItem;
import at.zenvebex.dragndroplist.DragNDropListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingDetaiScreenlActivityTest {

    @Test
    public void aDetailFieldIsTurnedOffAndTwoAreReorderedForGood() {
        SettingDetaiScreenlActivity activity = Robolectric.buildActivity(SettingDetaiScreenlActivity.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        DragNDropListView list = (DragNDropListView) activity.findViewById(R.id.setting_detail_item_list);
        // The adapter comes from the activity through its static getter, so the test reads the
        // same items the screen lists.
        DetailScreenListAdapter adapter = SettingDetaiScreenlActivity.getAdapter(activity);
        ScreenDetailItem first = adapter.getItem(0);
        ScreenDetailItem second = adapter.getItem(1);

        // A row view built by the adapter is enough to reach the toggle, whose click writes
        // straight to the preferences.
        View row = adapter.getView(0, null, list);
        row.findViewById(R.id.detail_display_toggle).performClick();
        // With true as the default, only a stored false passes.
        assertFalse(prefs.getBoolean(first.getPrefItemDisplay(), true));

        list.dragItem(0, 1);
        // -1 as the default makes the check fail unless the drag stored a position.
        assertEquals(1, prefs.getInt(first.getPrefItemPostion(), -1));
        assertEquals(0, prefs.getInt(second.getPrefItemPostion(), -1));

        // opened again, the screen shows the stored order and state
        activity = Robolectric.buildActivity(SettingDetaiScreenlActivity.class).setup().get();
        adapter = SettingDetaiScreenlActivity.getAdapter(activity);
        assertEquals(second.getPrefItemDisplay(), adapter.getItem(0).getPrefItemDisplay());
        assertEquals(first.getPrefItemDisplay(), adapter.getItem(1).getPrefItemDisplay());
        assertFalse(adapter.getItem(1).isDisplay());
        assertTrue(adapter.getItem(0).isDisplay());
    }
}
