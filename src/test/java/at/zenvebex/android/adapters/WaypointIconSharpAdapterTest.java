/*
 * Checks that the sharp waypoint icon adapter offers every bundled icon resource exactly once,
 * with the first item fixed, and that its views carry the item as their tag and show a bitmap. It
 * then turns on custom icons in the default shared preferences, points them at a temporary folder
 * holding one PNG file, and expects that file to be appended after the bundled icons once the
 * adapter is notified.
 */
package at.zenvebex.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import at.zenvebex.android.utils.PlacemarkUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WaypointIconSharpAdapterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachBundledIconIsOfferedOnceUnderItsFirstNameAndCustomIconsFollow() throws Exception {
        WaypointIconSharpAdapter adapter = new WaypointIconSharpAdapter(context, null);
        // Both colours are set before any view is built, because getView below is expected to
        // yield a drawable with a bitmap.
        adapter.updateColor(0xff00ff00, 0xff00ff00);

        Set<Integer> icons = new HashSet<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Set.add returns false on a repeat, so two items that resolve to the same icon
            // resource fail here, even when their names differ.
            assertTrue(icons.add(PlacemarkUtils.getIconResource(context, (String) adapter.getItem(i))));
        }
        // Together with the loop, this requires the adapter to cover every value of the icon list,
        // no more and no fewer.
        assertEquals(new HashSet<Integer>(PlacemarkUtils.getIconPinSharpList(context).values()), icons);
        assertEquals("http://maps.google.com/mapfiles/kml/paddle/A.png", adapter.getItem(0));
        ImageView view = (ImageView) adapter.getView(1, null, null);
        assertEquals(adapter.getItem(1), view.getTag());
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());

        File dir = folder.newFolder("icons");
        File star = new File(dir, "star.png");
        assertTrue(star.createNewFile());
        // commit rather than apply writes at once, so the adapter sees both preferences when it
        // recounts after notifyDataSetChanged.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_customize_icons", true)
                .putString("pref_custom_icons_stored", dir.getPath()).commit();
        adapter.notifyDataSetChanged();
        // The one empty star.png adds exactly one item, and it sits at index icons.size(), after
        // all bundled icons.
        assertEquals(icons.size() + 1, adapter.getCount());
        assertEquals(Uri.fromFile(star).toString(), adapter.getItem(icons.size()));
    }
}
