/*
 * Drives the app's cold start under Robolectric and reports what ends up on screen as plain text.
 * prepareDevice makes background tasks run inline and sets up permissions and the maps package, so
 * it must run before any activity is built. start then runs the splash, takes the intent the
 * splash fires and builds MainActivity from it, and idle advances the main looper after each step.
 * screen walks the drawer, the placemark list, help fragments, dialogs, toasts and the map into
 * one string, which tests print and use as assertion messages.
 */
package at.zenvebex.mapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;



import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import at.zenvebex.android.NavigationDrawerFragment;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.fragments.HelpBaseScreenFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: SplashScreenActivity, its SplashLoadTask, then MainActivity; optionally a file
 * handed in as a VIEW intent (-Dapp.file=/path/to/file.kml). Prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The permissions the app asks for, granted as a user would on the first start. */
    public static final String[] PERMISSIONS = { Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

    @Test
    public void startsFromTheSplashOntoTheMapScreen() {
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // With the property set, the file arrives through newIntent on the already running
        // activity, not as a launch intent as in the cold-start test below.
        String file = System.getProperty("app.file");
        if (file != null && !file.isEmpty()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file)));
            controller.newIntent(view);
            idle();
        }
        String screen = screen(main);
        // Printed so a run shows the whole screen, including the markers and shapes of a file
        // passed in.
        System.out.println(screen);
        // The settings label may come from the drawer items or from any other text listed in the
        // dump.
        assertTrue(screen, screen.contains(main.getString(R.string.menu_settings)));
        // The first start shows the main screen's help overlay.
        assertTrue(screen, screen.contains("Help overlay: "));
    }

    @Test
    public void aFileHandedInOnAColdStartShowsItsPlacemarksOnceTheMapIsLaidOut() throws Exception {
        // 47°N lies outside the map's default-size view at zoom 2 (45°N to 45°S), but inside the
        // laid-out map view.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "alps.kml");
        Files.write(file.toPath(), ("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Alps</name>"
                + "<Placemark><name>Innsbruck</name><Point><coordinates>11.39,47.26,0</coordinates></Point></Placemark>"
                + "<Placemark><name>Graz</name><Point><coordinates>15.44,47.07,0</coordinates></Point></Placemark>"
                + "</Document></kml>").getBytes(StandardCharsets.UTF_8));
        // Called directly because this test skips start() and the splash.
        prepareDevice();

        // Another app opens the file while MAPin is not running; the test does not move the map.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        idle();

        List<String> markers = new ArrayList<String>();
        for (Marker m : main.mapFragment.getGoogleMap().getMarkers()) {
            markers.add(m.getTitle());
        }
        Collections.sort(markers);
        // Sorted first so the check does not depend on the order in which the map returns markers;
        // the screen dump serves as the failure message.
        assertEquals(screen(main), Arrays.asList("Graz", "Innsbruck"), markers);
    }

    /** Launches the splash, lets SplashLoadTask run and starts the MainActivity it opens. */
    public static ActivityController<MainActivity> start() {
        prepareDevice();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // With the inline executor, the splash's task finishes within this idle, and its start of
        // MainActivity is recorded rather than carried out.
        idle();
        // getNextStartedActivity returns the recorded intent and removes it; if it were null, the
        // call to getComponent would throw.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // MainActivity is built with the splash's own intent, so whatever extras it carries reach
        // the main screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return controller;
    }

    /** Background work runs at once; the permissions are granted and the Google Maps app is installed. */
    private static void prepareDevice() {
        // Every AsyncTask then runs its background work on the calling thread, so the results are
        // in place by the time idle() runs the looper tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the application's shadow, so permission checks answer granted without any
        // request being shown.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The device has the Google Maps app, which the map screen looks for.
        PackageInfo maps = new PackageInfo();
        // Registered only with the shadow package manager; both packageName fields are set so that
        // a lookup by the package or by its application info finds it.
        maps.packageName = "com.google.android.apps.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        shadowOf(app.getPackageManager()).installPackage(maps);
    }

    /** Runs what is due on the main thread, and what the app delays by up to a second (map redraws). */
    public static void idle() {
        // Advances the paused main looper's clock by one second and runs every task due by then;
        // anything delayed longer stays queued for the next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The title, drawer items, opened files, listed placemarks and the map stand-in's shapes. */
    public static String screen(MainActivity main) {
        StringBuilder out = new StringBuilder();
        out.append("Title: ").append(main.getTitle()).append('\n');
        out.append("Drawer:");
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        ListAdapter items = ((ListView) drawer.getView()).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Relies on each drawer item being a Map that keeps its label under the key title.
            out.append(" [").append(((Map<?, ?>) items.getItem(i)).get("title")).append(']');
        }
        out.append("\nOpened files:");
        for (FileOpen fo : main.kmlHelper.getFileOpenList()) {
            out.append(" [").append(fo.getFileName()).append(']');
        }
        out.append("\nPlacemark list:\n");
        ExpandableListAdapter list = main.waypointListView.getExpandableListAdapter();
        // The adapter is null until the list has been given one, and then the loop writes nothing.
        for (int g = 0; list != null && g < list.getGroupCount(); g++) {
            // A null convertView makes the adapter inflate a fresh row for each group and child,
            // and the visible texts of that row are then flattened.
            out.append("  ").append(texts(list.getGroupView(g, true, null, main.waypointListView))).append('\n');
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                out.append("    ").append(texts(list.getChildView(g, c, false, null, main.waypointListView))).append('\n');
            }
        }
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only help fragments whose view has already been created are counted.
            if (f instanceof HelpBaseScreenFragment && f.getView() != null) {
                out.append("Help overlay: ").append(texts(f.getView())).append('\n');
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so only one that is still showing is
        // reported.
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog: ").append(texts(dialog.getWindow().getDecorView())).append('\n');
        }
        if (ShadowToast.getLatestToast() != null) {
            // Robolectric keeps the latest toast after its display time, so this reports the last
            // toast shown in the test.
            out.append("Toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        GoogleMap map = main.mapFragment.getGoogleMap();
        // The map type number, the tile overlay count and the camera are written in their toString
        // forms.
        out.append("Map: type ").append(map.getMapType()).append(", ").append(map.getTileOverlays().size())
                .append(" tile overlays, camera ").append(map.getCameraPosition()).append('\n');
        for (Marker m : map.getMarkers()) {
            out.append("  marker ").append(m.getTitle()).append(' ').append(m.getPosition()).append('\n');
        }
        for (Polyline p : map.getPolylines()) {
            out.append("  line of ").append(p.getPoints().size()).append(" points\n");
        }
        for (Polygon p : map.getPolygons()) {
            out.append("  area of ").append(p.getPoints().size()).append(" points\n");
        }
        return out.toString();
    }

    private static String texts(View view) {
        List<String> result = new ArrayList<String>();
        collect(view, result);
        return result.toString();
    }

    private static void collect(View view, List<String> result) {
        // A view that is invisible or gone hides its whole subtree, so its children are not
        // visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is a leaf: its text is added and nothing under it is searched,
        // while an empty TextView adds nothing; groups are walked depth-first in child order.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            result.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), result);
            }
        }
    }
}
