/*
 * Builds a folder tree and stores its path in the default shared preferences before each test. The
 * tree holds KML, KMZ, GPX and text files, a subfolder with one KML file, two empty folders and a
 * hidden one. The selector dialog is then shown over it. The tests read the dialog's listed
 * entries through getKmlFiles and collect the listener's choices and cancels in chosen. They cover
 * filtering, choosing a single file, marking files for merging, entering a folder and going back,
 * and closing.
 */
package at.zenvebex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.KmlFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The in-app file browser: what it lists, and what a tap on an entry does.
 */
@RunWith(RobolectricTestRunner.class)
public class KMLFileSelectorDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FragmentActivity activity;
    private final List<String> chosen = new ArrayList<String>();

    private final KMLFileSelectorDialog.KMLFileSeletorListener listener = new KMLFileSelectorDialog.KMLFileSeletorListener() {
        public void onKMLFileSeleted(List<Uri> kmlFiles) {
            // Only the last path segment of the first Uri is kept, which is enough to tell the
            // files apart here.
            chosen.add(kmlFiles.get(0).getLastPathSegment());
        }

        public void onKMLFileCancel() {
            chosen.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The folder trips is made through mkdirs on the file's parent, so it holds d.kml.
        for (String name : new String[] {"a.kml", "b.KMZ", "c.gpx", "notes.txt", "trips/d.kml"}) {
            File file = new File(folder.getRoot(), name);
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        // These folders stay empty and .cache starts with a dot; none of them is listed, while
        // trips is.
        for (String name : new String[] {"maps", "downloads", ".cache"}) {
            folder.newFolder(name);
        }
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("pref_stored_paths", folder.getRoot().getPath()).commit();
    }

    @Test
    public void listsFoldersAndKmlFilesAndGpxOnlyWhenEnabled() {
        // Folders come first, then KML and KMZ files, with the extension matched regardless of
        // case; c.gpx and notes.txt are left out.
        assertEquals("[trips, a.kml, b.KMZ]", names(show()));

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_file_gpx", true).commit();
        // A new dialog is shown, so the changed preference is read when the list is built.
        assertEquals("[trips, a.kml, b.KMZ, c.gpx]", names(show()));
    }

    @Test
    public void tapsOpenFoldersChooseFilesOrMarkThemForMerging() {
        KMLFileSelectorDialog dialog = show();
        View view = dialog.getView();
        ListView list = (ListView) view.findViewById(R.id.list);
        TextView path = (TextView) view.findViewById(R.id.fullPath);
        View footer = view.findViewById(2131230916);

        // Position 1 is a.kml, after trips at 0; outside selection mode a tap reports the file at
        // once.
        list.performItemClick(null, 1, 0);
        assertEquals("[a.kml]", chosen.toString());

        // In selection mode a tap marks the entry, here b.KMZ at position 2, shows the footer and
        // reports nothing.
        view.findViewById(R.id.selectionToggle).performClick();
        list.performItemClick(null, 2, 0);
        assertTrue(((KmlFile) KMLFileSelectorDialog.getKmlFiles(dialog).get(2)).isSelected());
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals("[a.kml]", chosen.toString());
        // Toggling back clears the mark and hides the footer again.
        view.findViewById(R.id.selectionToggle).performClick();
        assertTrue(!((KmlFile) KMLFileSelectorDialog.getKmlFiles(dialog).get(2)).isSelected());
        assertEquals(View.GONE, footer.getVisibility());

        // Tapping the folder at position 0 enters it, so the path and the list change to its
        // contents.
        list.performItemClick(null, 0, 0);
        assertEquals(new File(folder.getRoot(), "trips").getPath(), path.getText().toString());
        assertEquals("[d.kml]", names(dialog));
        // rightButton goes back to the parent listing.
        view.findViewById(R.id.rightButton).performClick();
        assertEquals("[trips, a.kml, b.KMZ]", names(dialog));

        // Closing reports a cancel after the earlier choice.
        view.findViewById(R.id.close_button).performClick();
        assertEquals("[a.kml, cancel]", chosen.toString());
    }

    private KMLFileSelectorDialog show() {
        KMLFileSelectorDialog dialog = KMLFileSelectorDialog.install(listener);
        dialog.show(activity.getSupportFragmentManager());
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Keeps the dialog's own order without sorting, so the order is part of every check.
     */
    private static String names(KMLFileSelectorDialog dialog) {
        List<String> names = new ArrayList<String>();
        for (Object file : KMLFileSelectorDialog.getKmlFiles(dialog)) {
            names.add(((KmlFile) file).getFilename());
        }
        return names.toString();
    }
}
