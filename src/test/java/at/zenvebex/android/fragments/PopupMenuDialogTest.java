/*
 * Shows the add popup menu through install, with a listener that records open, close and item
 * events, and with shared preferences holding the last chosen item. The tests check that the
 * remembered item comes first and that each choice is stored. A non-permanent menu closes on every
 * tap, while a permanent one stays open. A menu closed by its button leaves no fragment for Back
 * to bring back.
 */
package at.zenvebex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import at.zenvebex.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The add menu shows the last chosen item first and closes after a choice unless it is permanent.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupMenuDialogTest {

    private final List<String> events = new ArrayList<String>();

    private final PopupMenuDialog.PopupMenuDialogListener listener = new PopupMenuDialog.PopupMenuDialogListener() {
        public void onMenuItemClick(int menuItemId) {
            events.add("item " + menuItemId);
        }

        public void onMenuOpen() {
            events.add("open");
        }

        public void onMenuClose() {
            events.add("close");
        }
    };

    @Test
    public void remembersTheChosenItemAndClosesUnlessPermanent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // MENU_ADD_LINE is remembered beforehand, so it must show as the first child.
        preferences.edit().putInt("pref_header_menu_item_activated", PopupMenuDialog.MENU_ADD_LINE).commit();

        // The remembered item first, then the others in their order.
        ViewGroup items = show(activity, false, preferences);
        items.getChildAt(0).performClick();
        items.getChildAt(1).performClick();
        // Each tap on a non-permanent menu reports close before the item: child 0 gives item 3 and
        // child 1 gives item 1.
        assertEquals("[open, close, item 3, close, item 1]", events.toString());
        // The later choice, reported as item 1, is the one stored as MENU_ADD_POINT.
        assertEquals(PopupMenuDialog.MENU_ADD_POINT, preferences.getInt("pref_header_menu_item_activated", 0));

        events.clear();
        items = show(activity, true, preferences);
        // A permanent menu reports the item without closing; child 4 gives item 5.
        items.getChildAt(4).performClick();
        assertEquals("[open, item 5]", events.toString());
    }

    @Test
    public void aClosedMenuDoesNotComeBackWhenBackIsPressed() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewGroup items = show(activity, false, PreferenceManager.getDefaultSharedPreferences(activity));
        ((View) items.getParent()).findViewById(R.id.popup_menu_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Back after closing must not bring the menu back: no fragment remains and no second open
        // is recorded.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("[open, close]", events.toString());
    }

    private ViewGroup show(FragmentActivity activity, boolean permanent, SharedPreferences preferences) {
        PopupMenuDialog dialog = PopupMenuDialog.install(activity.getSupportFragmentManager(), permanent, listener, preferences);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // The returned container holds one child per menu item, in display order.
        return (ViewGroup) dialog.getView().findViewById(R.id.popup_menu_items);
    }
}
