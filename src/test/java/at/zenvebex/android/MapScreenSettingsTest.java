package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import at.zenvebex.android.fragments.HelpMainScreenFragment;
import at.zenvebex.mapin.AppStartTest;
import at.zenvebex.mapin.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The settings screen as the drawer opens it, and the map screen following what is set there. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class MapScreenSettingsTest extends MapScreenTestBase {

    /** Taps the drawer's Settings item and starts the screen it opens; the map screen goes behind it. */
    private ActivityController<SettingsActivity> openSettings() {
        drawer(R.string.menu_settings);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        controller.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, next).setup();
    }

    /** Taps a preference's row on the settings screen. */
    private static void click(SettingsActivity settings, String key) {
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == settings.findPreference(key)) {
                settings.getListView().performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Back from the settings screen to the map screen. */
    private void back(ActivityController<SettingsActivity> settings) {
        settings.pause().stop().destroy();
        controller.restart().start().resume();
        idle();
    }

    @Test
    public void theMapScreenFollowsASettingChangedFromTheDrawer() {
        View zoom = activity.findViewById(R.id.zoom_container_view);
        assertEquals(View.GONE, zoom.getVisibility());

        ActivityController<SettingsActivity> settings = openSettings();
        click(settings.get(), "pref_show_zoom_control");
        back(settings);
        assertEquals(View.VISIBLE, zoom.getVisibility());

        settings = openSettings();
        click(settings.get(), "pref_show_zoom_control");
        back(settings);
        assertEquals(View.GONE, zoom.getVisibility());
    }

    @Test
    public void theHelpOverlayDismissedForGoodStaysOffUntilTurnedOnInTheSettings() {
        // a fresh install shows the main screen's help overlay
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .remove("pref_show_help_main_screen").commit();
        controller = AppStartTest.start();
        activity = controller.get();
        HelpMainScreenFragment help = fragment(HelpMainScreenFragment.class);
        assertNotNull("no help overlay at the first start", help);
        help.getView().findViewById(R.id.dont_show).performClick();
        idle();
        assertNull(fragment(HelpMainScreenFragment.class));

        controller = AppStartTest.start();
        activity = controller.get();
        assertNull("help overlay shown again", fragment(HelpMainScreenFragment.class));

        ActivityController<SettingsActivity> settings = openSettings();
        CheckBoxPreference show = (CheckBoxPreference) settings.get().findPreference("pref_show_help_main_screen");
        assertFalse(show.isChecked());
        click(settings.get(), "pref_show_help_main_screen");
        assertTrue(show.isChecked());
        back(settings);
        assertNotNull("help overlay not back", fragment(HelpMainScreenFragment.class));
    }
}
