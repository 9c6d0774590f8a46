/*
 * Sets up and drives a running map screen for the subclass tests. Before each test a temporary
 * folder becomes the files folder through pref_stored_paths, the three help overlays are turned
 * off so they do not cover the screen, and the app is started through AppStartTest.start.
 * controller and activity are the handles every helper works on, so a test that restarts the app
 * must reassign both. Helpers that tap or click run the main looper with idle afterwards, so
 * posted work is done before the next assertion, and the dialog helpers see only Robolectric's
 * latest dialog.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.KmlFile;
import at.zenvebex.android.fragments.KMLFileSelectorDialog;
import at.zenvebex.mapin.AppStartTest;
import at.zenvebex.mapin.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The running map screen with its files folder (pref_stored_paths) in a temporary folder, and what
 * a user does on it: the drawer, the right placemark list and its context menus, dialogs.
 */
abstract class MapScreenTestBase {

    /**
     * Three placemarks in one document: a point with an address, a line, and a point inside a
     * folder, so the list shows a file, a folder and placemarks of two kinds.
     */
    static final String TRIP = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Trip</name>"
            + "<Placemark><name>Start</name><address>Ring 1</address>"
            + "<Point><coordinates>16.37,48.21,0</coordinates></Point></Placemark>"
            + "<Placemark><name>Road</name>"
            + "<LineString><coordinates>16.37,48.21,0 16.40,48.22,0</coordinates></LineString></Placemark>"
            + "<Folder><name>Stops</name>"
            + "<Placemark><name>Bench</name><Point><coordinates>16.38,48.20,0</coordinates></Point></Placemark>"
            + "</Folder></Document></kml>";

    /**
     * A single point placemark, for tests that need a second file.
     */
    static final String HUTS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Huts</name>"
            + "<Placemark><name>Hut</name><Point><coordinates>11.40,47.26,0</coordinates></Point></Placemark>"
            + "</Document></kml>";

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so files written with
     * write never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    ActivityController<MainActivity> controller;
    MainActivity activity;
    File dir;

    @Before
    public void startMapScreen() throws Exception {
        // The app reads this same path as its files folder, so write and open address files the
        // app sees.
        dir = tmp.newFolder("mapin");
        // Written to the application's default preferences before the start so the app reads them
        // on its first run; commit, unlike apply, finishes the write before start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_stored_paths", dir.getPath())
                .putBoolean("pref_show_help_main_screen", false)
                .putBoolean("pref_show_help_right_list_screen", false)
                .putBoolean("pref_show_help_select_kml_screen", false)
                .commit();
        controller = AppStartTest.start();
        activity = controller.get();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as posted UI updates, until none are
        // left.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes UTF-8 text into the files folder, replacing any file of the same name, and returns
     * the file.
     */
    File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Opens a file of the files folder as another app hands it in. */
    void open(String name) {
        // newIntent hands the view intent to the map screen that is already running, so its
        // onNewIntent path handles the file instead of a new activity.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, name))));
        idle();
    }

    FileOpen fileOpen(String name) {
        // Searches the kmlHelper's list of opened files by file name; null when the file is not
        // open, so callers can assert either way.
        for (FileOpen fo : activity.kmlHelper.getFileOpenList()) {
            if (name.equals(fo.getFileName())) {
                return fo;
            }
        }
        return null;
    }

    /** Taps a drawer item by its title. */
    void drawer(int titleId) {
        ListView list = (ListView) activity.mNavigationDrawerFragment.getView();
        String title = activity.getString(titleId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The drawer adapter's items are maps with a "title" entry; the first whose title
            // equals the string is clicked, and an unknown title fails the test.
            if (title.equals(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /** The right list's rows as the user reads them: group titles, children indented. */
    List<String> listRows() {
        List<String> rows = new ArrayList<String>();
        // Each row is read from a new view made by the adapter, so the text is there whether or
        // not a group is expanded or scrolled into view; children come from the adapter's counts,
        // not from the rows on screen.
        ExpandableListView view = activity.waypointListView;
        ExpandableListAdapter list = view.getExpandableListAdapter();
        for (int g = 0; g < list.getGroupCount(); g++) {
            rows.add(text(list.getGroupView(g, true, null, view), R.id.txt_title));
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                rows.add("  " + text(list.getChildView(g, c, false, null, view), R.id.child_title));
            }
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Slides the right placemark list in, as the swipe from the right edge does. */
    void showList() {
        // Opening only when closed makes the call harmless when the list is already out, which row
        // relies on by calling it every time.
        if (!activity.rightMenu.isMenuShowing()) {
            activity.rightMenu.showMenu();
            idle();
        }
    }

    /** The shown row of the right list with this title (a file, folder or placemark). */
    View row(String title) {
        showList();
        ExpandableListView list = activity.waypointListView;
        // Only the views the list has laid out are searched, so a child of a collapsed group or a
        // row scrolled away is not found; the failure message then lists every row from the
        // adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A group row carries txt_title and a child row child_title; either may match.
            for (int id : new int[] { R.id.txt_title, R.id.child_title }) {
                View text = row.findViewById(id);
                if (text instanceof TextView && title.equals(((TextView) text).getText().toString())) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row " + title + " in " + listRows());
    }

    /** Taps a row of the right list: a group opens or closes, a placemark opens its editor. */
    void tap(String title) {
        ExpandableListView list = activity.waypointListView;
        View row = row(title);
        // The found view is turned back into the flat list position the click needs, with the id
        // the list gives that position.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** A long press on a view, then a tap on the item of the context menu it shows. */
    void longPress(View view, int itemId) {
        // performLongClick returns false when nothing handled the press, which fails here as no
        // context menu.
        assertTrue("no context menu", view.performLongClick());
        idle();
        // The context menu is taken to be the latest dialog, an AlertDialog whose list rows are
        // MenuItems, matched by menu item id.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        // The resource entry name makes the failure name the missing item.
        throw new AssertionError("the context menu has no item " + activity.getResources().getResourceEntryName(itemId));
    }

    /** A long press on a row of the right list, then a tap on a context menu item. */
    void longPress(String title, int itemId) {
        longPress(row(title), itemId);
    }

    /** The names the in-app file browser lists. */
    List<String> browserFiles() {
        // The browser is a fragment on the map screen, not a separate activity, and its list
        // adapter holds KmlFile entries.
        KMLFileSelectorDialog browser = fragment(KMLFileSelectorDialog.class);
        assertNotNull("file browser not open", browser);
        ListView files = (ListView) browser.getView().findViewById(R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            names.add(((KmlFile) files.getAdapter().getItem(i)).getFilename());
        }
        return names;
    }

    void tapInBrowser(String name) {
        // The position comes from browserFiles, which also asserts that the browser is open.
        int position = browserFiles().indexOf(name);
        ListView files = (ListView) fragment(KMLFileSelectorDialog.class).getView().findViewById(R.id.list);
        files.performItemClick(null, position, position);
        idle();
    }

    /** The shown row of the file browser's list for this file. */
    View browserRow(String name) {
        ListView files = (ListView) fragment(KMLFileSelectorDialog.class).getView().findViewById(R.id.list);
        // A ListView's children are only its visible rows, so the adapter index is shifted by the
        // first visible position; a file at index 7 with position 5 shown first is child 2.
        return files.getChildAt(browserFiles().indexOf(name) - files.getFirstVisiblePosition());
    }

    /** Clicks the view that shows this text. */
    static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // All views containing the text, case ignored, are collected, and the first one found in
        // the hierarchy is clicked; at least one must exist.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view shows " + text, found.size() > 0);
        found.get(0).performClick();
        idle();
    }

    /** The intent the user picks an app for after a share. */
    Intent chosen() {
        // A share starts a chooser, so the intent the user would pick an app for is the one
        // wrapped in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    static AlertDialog dialog() {
        // Only a dialog that is still showing counts, so one already dismissed fails here rather
        // than being answered.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue("dialog not showing", dialog.isShowing());
        return dialog;
    }

    /** Types into the latest dialog's text field and taps its button. */
    static void answer(String text, int button) {
        // The dialog's layout must hold an EditText with id edit_text; button is one of the
        // AlertDialog button constants, such as the positive button.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.getButton(button).performClick();
        idle();
    }

    static String dialogTitle(AlertDialog dialog) {
        // alertTitle is the title view inside the AlertDialog layout.
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first fragment of the type among those the support manager holds for the map
        // screen, or null; tests use null to assert that an overlay or the browser is gone.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}
