/*
 * Drives the map screen and its settings screen together, on top of the base class's running map
 * screen and temporary files folder. openSettings taps the drawer item, takes the intent the map
 * screen recorded, and builds the settings activity from it while the map's controller is paused
 * and stopped. click and clickTitled tap preference rows by their adapter position. back destroys
 * the settings screen and walks the map through restart, start and resume, which is where the
 * tests see a changed preference take effect. The help tests start the whole app again with
 * AppStartTest.start, so the overlays' preferences are read at start.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import at.zenvebex.android.fragments.HelpBaseScreenFragment;
import at.zenvebex.android.fragments.HelpMainScreenFragment;
import at.zenvebex.android.fragments.HelpRightListScreenFragment;
import at.zenvebex.android.fragments.HelpSelectKMLScreenFragment;
import at.zenvebex.mapin.AppStartTest;
import at.zenvebex.mapin.PremiumLinksActivity;
import at.zenvebex.mapin.SettingsActivity;

import com.alnoto.aroeffis.view.ar.ARActivity;

import java.util.ArrayList;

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
        // Under Robolectric the drawer tap only records the intent it starts, so the settings
        // activity is built by hand from that same intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Pausing and stopping the map first keeps the lifecycle order of a real switch between
        // screens, so back can later restart it.
        controller.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, next).setup();
    }

    /** Taps a preference's row on the settings screen. */
    private static void click(SettingsActivity settings, String key) {
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Compares by identity with the preference the screen holds; the root adapter also
            // lists category rows, so i is an adapter position, not an index among preferences
            // alone.
            if (items.getItem(i) == settings.findPreference(key)) {
                settings.getListView().performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Taps the preference row with this title. */
    private static void clickTitled(SettingsActivity settings, int titleId) {
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof Preference
                    && settings.getString(titleId).equals(String.valueOf(((Preference) items.getItem(i)).getTitle()))) {
                settings.getListView().performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no preference " + settings.getString(titleId));
    }

    /** Back from the settings screen to the map screen. */
    private void back(ActivityController<SettingsActivity> settings) {
        settings.pause().stop().destroy();
        // The map comes back through restart, start and resume in that order, the path of a real
        // return from another activity; the first and last tests rely on it to show the new
        // preference.
        controller.restart().start().resume();
        // Lets work the map posted during resume run before the test looks at its views.
        idle();
    }

    @Test
    public void theMapScreenFollowsASettingChangedFromTheDrawer() {
        // The same view object is checked after each return, so the setting changes this view's
        // visibility rather than replacing it; with the base class's preferences the zoom control
        // starts hidden.
        View zoom = activity.findViewById(R.id.zoom_container_view);
        assertEquals(View.GONE, zoom.getVisibility());

        ActivityController<SettingsActivity> settings = openSettings();
        // Each tap flips the checkbox, so the first tap shows the control and the second, on a
        // freshly opened settings screen, hides it again.
        click(settings.get(), "pref_show_zoom_control");
        back(settings);
        assertEquals(View.VISIBLE, zoom.getVisibility());

        settings = openSettings();
        click(settings.get(), "pref_show_zoom_control");
        back(settings);
        assertEquals(View.GONE, zoom.getVisibility());
    }

    @Test
    public void eachHelpOverlayPagesThroughAndClosesFromItsHeaderOnTheLastPage() {
        // Turns on the three overlays the base class turned off, then starts the app again, since
        // the overlays are shown at start.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_show_help_main_screen", true)
                .putBoolean("pref_show_help_right_list_screen", true)
                .putBoolean("pref_show_help_select_kml_screen", true).commit();
        controller = AppStartTest.start();
        activity = controller.get();
        // Page counts per overlay: five on the main screen, six on the right list, two in the file
        // browser; each must fit the six page ids pageThrough knows.
        pageThrough(fragment(HelpMainScreenFragment.class), 5);

        showList();
        pageThrough(fragment(HelpRightListScreenFragment.class), 6);

        // Opening the file browser from the drawer brings up its own overlay.
        drawer(R.string.menu_routes); // the file browser
        pageThrough(fragment(HelpSelectKMLScreenFragment.class), 2);
    }

    /** Taps Next from page to page, checking each is shown, then the header button on the last one. */
    private void pageThrough(HelpBaseScreenFragment help, int pages) {
        assertNotNull("help overlay not shown", help);
        View view = help.getView();
        // Page n is page_n and is reached by next_button_(n-1), so the arrays cap an overlay at
        // six pages; with pages 2 the loop checks page_1, clicks next_button_1, checks page_2,
        // then closes.
        int[] pageIds = { R.id.page_1, R.id.page_2, R.id.page_3, R.id.page_4, R.id.page_5, R.id.page_6 };
        int[] nextIds = { R.id.next_button_1, R.id.next_button_2, R.id.next_button_3, R.id.next_button_4, R.id.next_button_5 };
        for (int page = 0; page < pages; page++) {
            if (page > 0) {
                view.findViewById(nextIds[page - 1]).performClick();
                idle();
            }
            assertEquals("page " + (page + 1) + " shown", View.VISIBLE, view.findViewById(pageIds[page]).getVisibility());
        }
        // Closing goes through the header button on the last page, not through a Next button; the
        // overlay's fragment must then be gone from the manager.
        view.findViewById(R.id.button_close_help).performClick();
        idle();
        assertNull("help overlay still shown", fragment(help.getClass()));
    }

    @Test
    public void theArAndBackTextButtonsOpenTheArViewAndLeaveTheirScreens() {
        clickButton(activity, R.string.menu_ar);
        // The AR text button only records its intent, checked here by target class.
        assertEquals(ARActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ActivityController<SettingsActivity> settings = openSettings();
        // The row with this title starts the detail screen, and the recorded intent is used to
        // build it.
        clickTitled(settings.get(), R.string.setting_category_display_content);
        Intent next = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(SettingDetaiScreenlActivity.class.getName(), next.getComponent().getClassName());
        SettingDetaiScreenlActivity detail = Robolectric.buildActivity(SettingDetaiScreenlActivity.class, next).setup().get();
        clickButton(detail, R.string.menu_back);
        // Back finishes the screen rather than starting another one.
        assertTrue(detail.isFinishing());

        // The premium links screen is built on its own with a default intent, not reached from the
        // map.
        PremiumLinksActivity premium = Robolectric.buildActivity(PremiumLinksActivity.class).setup().get();
        clickButton(premium, R.string.menu_back);
        assertTrue(premium.isFinishing());
    }

    /** Clicks the one clickable text on the screen that reads this. */
    private static void clickButton(Activity screen, int textId) {
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText matches views whose text contains the string, ignoring case, so labels
        // that merely include it are found too; only views with click listeners count, and exactly
        // one must remain.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        ArrayList<View> buttons = new ArrayList<View>();
        for (View view : found) {
            if (view.hasOnClickListeners()) {
                buttons.add(view);
            }
        }
        assertEquals("clickable views reading " + screen.getString(textId), 1, buttons.size());
        buttons.get(0).performClick();
        idle();
    }

    @Test
    public void theHelpOverlayDismissedForGoodStaysOffUntilTurnedOnInTheSettings() {
        // a fresh install shows the main screen's help overlay
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .remove("pref_show_help_main_screen").commit();
        // With the preference removed the overlay's default applies, and the assertion below needs
        // that default to show it on this first start.
        controller = AppStartTest.start();
        activity = controller.get();
        HelpMainScreenFragment help = fragment(HelpMainScreenFragment.class);
        assertNotNull("no help overlay at the first start", help);
        // dont_show closes the overlay and stores the choice, so the next full start through
        // AppStartTest.start shows nothing.
        help.getView().findViewById(R.id.dont_show).performClick();
        idle();
        assertNull(fragment(HelpMainScreenFragment.class));

        controller = AppStartTest.start();
        activity = controller.get();
        assertNull("help overlay shown again", fragment(HelpMainScreenFragment.class));

        ActivityController<SettingsActivity> settings = openSettings();
        // The checkbox reflects the stored false; a tap sets it to true, and resuming the map in
        // back brings the overlay up again without a new app start.
        CheckBoxPreference show = (CheckBoxPreference) settings.get().findPreference("pref_show_help_main_screen");
        assertFalse(show.isChecked());
        click(settings.get(), "pref_show_help_main_screen");
        assertTrue(show.isChecked());
        back(settings);
        assertNotNull("help overlay not back", fragment(HelpMainScreenFragment.class));
    }
}
