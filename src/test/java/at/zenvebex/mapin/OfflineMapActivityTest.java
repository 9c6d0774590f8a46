/*
 * Drives the offline maps screen through three paths: opening it from the map type picker,
 * listing, selecting and deleting a map file copied into place, and completing a download faked
 * through the shadow DownloadManager. All three tests share the default preferences and the path
 * in placed, which MapUtils derives from the filename vienna.map. A copied map and a finished
 * download therefore both have to land on that same file. The helpers itemAt and confirm read list
 * rows and accept the newest dialog.
 */
package at.zenvebex.mapin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import at.zenvebex.android.data.OfflineMapHelper;
import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.map.MapFile;
import at.zenvebex.map.MapGroup;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The offline maps screen: its start, the maps downloaded to the device, and a finished download.
 * The catalogue is hidden, so a download starts from an entry the test hands to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

    /**
     * One catalogue entry as JSON, parsed by Gson into a MapFile or nested inside a MapGroup; its
     * id vienna and title Vienna are what the assertions look up later.
     */
    private static final String MAP = "{\"id\":\"vienna\",\"title\":\"Vienna\",\"filename\":\"vienna.map\","
            + "\"size\":\"1 kB\",\"version\":3,\"links\":[\"http://localhost/vienna.map\"]}";
    /**
     * Its bytes are copied both as an already placed map and as downloaded content, and the
     * download test compares sizes against it.
     */
    private static final File SMALL_MAP = new File("src/test/data/small.map");

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Computed from the same context and preferences the screen uses, so the tests can check this
     * file exists or was removed.
     */
    private final File placed = MapUtils.getMapFile(context, prefs, "vienna.map");

    private static MapFile itemAt(ListView list, int position) {
        return (MapFile) list.getItemAtPosition(position);
    }

    /**
     * The work behind the positive button is posted to the main looper, so the looper is drained
     * before anything is asserted.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMapTypeScreenOpensItWithNoOfflineMapAndAnEmptyCatalogue() {
        // The MAPSFORGE row is only listed while offline maps are enabled, as
        // SettingMapTypeActivityTest also checks.
        prefs.edit().putBoolean("pref_offline_maps", true).commit();
        SettingMapTypeActivity types = Robolectric.buildActivity(SettingMapTypeActivity.class).setup().get();
        ListView typeList = (ListView) types.findViewById(android.R.id.list);
        for (int i = 0; i < typeList.getAdapter().getCount(); i++) {
            // Each row view carries its map type name as its tag; clicking the matching row makes
            // the picker start the next activity, and that intent is reused to build
            // OfflineMapActivity.
            if ("MAPSFORGE".equals(typeList.getAdapter().getView(i, null, typeList).getTag())) {
                typeList.getAdapter().getView(i, null, typeList).performClick();
            }
        }
        Intent next = shadowOf(types).getNextStartedActivity();

        OfflineMapActivity activity = Robolectric.buildActivity(OfflineMapActivity.class, next).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listViewMapsDownloaded);
        // With nothing downloaded the list still holds one row, a placeholder entry with a null id
        // and the no_offline_map title.
        assertEquals(1, list.getAdapter().getCount());
        assertNull(itemAt(list, 0).getId());
        assertEquals(activity.getString(R.string.no_offline_map), itemAt(list, 0).getTitle());
        assertTrue(OfflineMapActivity.getMapGroups(activity).isEmpty());
    }

    @Test
    public void aPlacedMapIsListedSelectedAndDeleted() throws Exception {
        // Runs AsyncTasks inline, so background work the screen starts has finished before the
        // next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        placed.getParentFile().mkdirs();
        Files.copy(SMALL_MAP.toPath(), placed.toPath());
        // Both the file and the helper's record exist before the screen is built, so it lists
        // Vienna on creation.
        new OfflineMapHelper(context).addOfflineMap(new Gson().fromJson(MAP, MapFile.class));

        OfflineMapActivity activity = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.listViewMapsDownloaded);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Vienna", itemAt(list, 0).getTitle());
        assertFalse(itemAt(list, 0).isSelected());

        // A row click selects the map: the choice is read back from a new helper and is also
        // flagged on the list item.
        list.performItemClick(null, 0, 0);
        assertEquals("vienna", new OfflineMapHelper(context).getMapSelected().getId());
        assertTrue(itemAt(list, 0).isSelected());

        // The delete control is the downloaded_map view inside the row; it asks for confirmation
        // first, so confirm must run before the file is gone.
        list.getAdapter().getView(0, null, list).findViewById(R.id.downloaded_map).performClick();
        confirm();
        assertFalse(placed.exists());
        assertFalse(new OfflineMapHelper(context).existMap("vienna"));
        // With its only map deleted, the list falls back to the placeholder row.
        assertEquals(activity.getString(R.string.no_offline_map), itemAt(list, 0).getTitle());
    }

    @Test
    public void aFinishedDownloadIsMovedIntoPlaceAndRecorded() throws Exception {
        ActivityController<OfflineMapActivity> controller = Robolectric.buildActivity(OfflineMapActivity.class).setup();
        OfflineMapActivity activity = controller.get();
        MapGroup group = new Gson().fromJson("{\"id\":\"at\",\"title\":\"Austria\",\"maps\":[" + MAP + "]}", MapGroup.class);
        // Adds the group to the list getMapGroups returns, which is the only catalogue the screen
        // has in this test.
        OfflineMapActivity.getMapGroups(activity).add(group);
        MapFile map = group.getMaps().get(0);

        // Confirming the dialog enqueues a DownloadManager request, marks the map as downloading
        // and keeps the request id in getDownloadReference.
        OfflineMapActivity.confirmDownload(activity, map);
        confirm();
        assertTrue(map.isDownloading());
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow keeps each enqueued request, so its destination shows where the download
        // would be written; the test writes that file itself and marks the request successful.
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(map.getDownloadReference());
        File downloaded = new File(shadowOf(request).getDestination().getPath());
        downloaded.getParentFile().mkdirs();
        Files.copy(SMALL_MAP.toPath(), downloaded.toPath());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // The completion broadcast carries the same id, which the screen matches to the map;
        // idling the looper delivers it.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, map.getDownloadReference()));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();

        assertFalse(map.isDownloading());
        // The download is moved, not copied: its destination is empty afterwards and placed has
        // the same size as small.map.
        assertFalse(downloaded.exists());
        assertEquals(Files.size(SMALL_MAP.toPath()), Files.size(placed.toPath()));
        assertTrue(new OfflineMapHelper(context).existMap("vienna"));
        ListView list = (ListView) activity.findViewById(R.id.listViewMapsDownloaded);
        assertEquals("Vienna", itemAt(list, 0).getTitle());
    }
}
