/*
 * Runs the map screen's file jobs under Robolectric as a user would: through the navigation
 * drawer, long presses on the list's document rows, the file browser fragment and the dialogs
 * these open. Each test writes KML files into the folder the screen uses, opens some of them, acts
 * and then checks three things: the files on disk, the list rows and the open-file state kept by
 * the screen's helper. Dialog answers are entered through answer, and idle must run after a button
 * press so the posted work completes. Picked is registered as a content provider so the system
 * document picker's result can be handed back with a content URI that the screen then reads.
 */
package at.zenvebex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import at.zenvebex.android.fragments.KMLFileSelectorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The map screen's file jobs (new, open, reload, save, save as, rename, close, share, the file
 * browser), each as a user runs it from the drawer, the list's file menu and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenFilesTest extends MapScreenTestBase {

    @Test
    public void newFileFromTheDrawerIsWrittenAndOpened() throws Exception {
        // The drawer item labelled menu_favorites opens the dialog titled menu_new_kml_file.
        drawer(R.string.menu_favorites);
        assertEquals(activity.getString(R.string.menu_new_kml_file), dialogTitle(dialog()));
        // The name is typed without an extension; the file is written as walks.kml and opened at
        // once.
        answer("walks", DialogInterface.BUTTON_POSITIVE);

        File file = new File(dir, "walks.kml");
        assertTrue(read(file), read(file).contains("<kml"));
        assertNotNull(fileOpen("walks.kml"));
        assertEquals("walks.kml", text(activity.rightMenu, R.id.label_file_opened_names));
    }

    @Test
    public void newFileWithoutANameOrWithATakenNameIsRefused() throws Exception {
        write("walks.kml", HUTS);
        drawer(R.string.menu_favorites);
        // A name of only spaces is refused with the waypoint_error_name toast.
        answer("  ", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.waypoint_error_name), ShadowToast.getTextOfLatestToast());

        // A name whose file exists is refused with msg_file_exists. The dialog keeps the typed
        // name, and the existing file is neither opened nor overwritten.
        answer("walks", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.msg_file_exists), ShadowToast.getTextOfLatestToast());
        assertEquals("walks", ((EditText) dialog().findViewById(R.id.edit_text)).getText().toString());
        assertNull(fileOpen("walks.kml"));
        assertEquals(HUTS, read(new File(dir, "walks.kml")));
    }

    @Test
    public void openFromTheBrowserListsTheFilesTree() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        // menu_routes opens the file browser, which lists the KML files found in the folder.
        drawer(R.string.menu_routes);
        assertEquals("[huts.kml, trip.kml]", browserFiles().toString());
        tapInBrowser("trip.kml");

        // Choosing a file closes the browser. The list shows the document and its top-level rows,
        // indented by two spaces.
        assertNull(fragment(KMLFileSelectorDialog.class));
        assertEquals("[Trip,   Start,   Road]", listRows().toString());
        // Tapping the document row expands it, so the Stops folder and its Bench come into the
        // list.
        tap("Trip");
        assertEquals("[Trip,   Start,   Road, Stops,   Bench]", listRows().toString());
        assertEquals("trip.kml", text(activity.rightMenu, R.id.label_file_opened_names));
    }

    @Test
    public void withoutKeepingOpenFilesANewFileReplacesThem() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        open("trip.kml");
        // With pref_keep_opened_kml off, opening another file closes the one already open.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("pref_keep_opened_kml", false).commit();
        drawer(R.string.menu_routes);
        tapInBrowser("huts.kml");
        assertEquals("[Huts,   Hut]", listRows().toString());
        assertNull(fileOpen("trip.kml"));
    }

    @Test
    public void openingAnOpenFileAgainAsksToReopenIt() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        // The disk copy now differs from what was loaded, yet the list still shows Trip until the
        // file is reopened.
        write("trip.kml", HUTS);
        drawer(R.string.menu_routes);
        tapInBrowser("trip.kml");

        AlertDialog dialog = dialog();
        assertEquals(activity.getString(R.string.set_reopen_file_message) + " 'trip.kml'?",
                shadowOf(dialog).getMessage().toString());
        // The positive answer reloads from disk, so the Huts content shows and the file still
        // counts as open only once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Huts,   Hut]", listRows().toString());
        assertEquals(1, activity.kmlHelper.getNumberOfFileOpen());
    }

    @Test
    public void theDocumentPickerHandsBackAFileThatIsOpened() throws Exception {
        Robolectric.setupContentProvider(Picked.class, "docs.test");
        Picked.folder = tmp.newFolder("picked");
        Files.write(new File(Picked.folder, "huts.kml").toPath(), HUTS.getBytes(StandardCharsets.UTF_8));
        drawer(R.string.menu_routes);
        clickText(fragment(KMLFileSelectorDialog.class).getView(), activity.getString(R.string.menu_open_kml_by_intent));

        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // Starting the picker closes the browser before any result arrives.
        assertNull(fragment(KMLFileSelectorDialog.class));
        // The result carries the document URI and a read grant, as the picker would return it.
        Intent result = new Intent().setData(Uri.parse("content://docs.test/huts.kml"))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result);
        idle();

        assertEquals("[Huts,   Hut]", listRows().toString());
        // The opened file is named after the provider's display name and kept under its content
        // URI rather than a disk path.
        assertEquals("content://docs.test/huts.kml", fileOpen("huts.kml").getUriString());
    }

    /** The documents app of the picker: it serves the files of one folder. */
    public static class Picked extends ContentProvider {
        /**
         * Static, because the provider instance is created by the framework; tests set it before
         * handing back a URI.
         */
        static File folder;

        public boolean onCreate() {
            return true;
        }

        /**
         * Always one row, whose DISPLAY_NAME is the URI's last segment, whatever projection or
         * selection is asked for.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
            cursor.addRow(new Object[] { uri.getLastPathSegment() });
            return cursor;
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file named by the URI's last segment, read only whatever mode is asked
            // for. A missing file ends in FileNotFoundException.
            return ParcelFileDescriptor.open(new File(folder, uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void reloadReadsTheFileAgain() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        write("trip.kml", TRIP.replace("Road", "Bridge"));
        // Reloading with no unsaved changes reads the disk copy straight away, so Road shows as
        // Bridge. Only the first three rows are compared.
        longPress("Trip", R.id.menu_refresh);
        assertEquals("[Trip,   Start,   Bridge]", listRows().subList(0, 3).toString());
    }

    @Test
    public void reloadOfAChangedFileOffersToSaveFirst() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        // Expanding the document first lets the added folder show in the list.
        tap("Trip");
        longPress("Trip", R.id.menu_add_feature);
        answer("Later", DialogInterface.BUTTON_POSITIVE);
        assertTrue(listRows().contains("Later"));

        // The file now has unsaved changes, so reload asks first. The message names the file in
        // quotes.
        longPress("Trip", R.id.menu_refresh);
        AlertDialog ask = dialog();
        assertEquals(activity.getString(R.string.set_message_reload_kml_file_from_net0) + " 'trip.kml'?",
                shadowOf(ask).getMessage().toString());
        // The negative button reloads without saving: the added folder leaves the list and the
        // disk file, and the change flag clears.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(listRows().contains("Later"));
        assertFalse(activity.kmlHelper.hasFileOpenChanged());
        assertFalse(read(new File(dir, "trip.kml")).contains("Later"));
    }

    @Test
    public void saveWritesTheChangesIntoTheFile() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        // The status icon is map_ok while nothing is unsaved and turns map_warning after a change.
        assertEquals(R.drawable.map_ok, statusIcon());
        longPress("Trip", R.id.menu_add_feature);
        answer("Later", DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.drawable.map_warning, statusIcon());

        longPress("Trip", R.id.save_file);
        String saved = read(new File(dir, "trip.kml"));
        // A folder added from the file menu is written as a Folder element, with its name in CDATA
        // on the next, tab-indented line.
        assertTrue(saved, saved.contains("<Folder>\n\t<name><![CDATA[Later]]></name>"));
        assertTrue(saved, saved.contains("<name><![CDATA[Bench]]></name>"));
        assertEquals(R.drawable.map_ok, statusIcon());
        assertFalse(activity.kmlHelper.hasFileOpenChanged());
    }

    /**
     * Reads the resource id the status drawable was created from, which Robolectric's drawable
     * shadow records.
     */
    private int statusIcon() {
        return shadowOf(((ImageView) activity.rightMenu.findViewById(R.id.imageview_kml_status)).getDrawable())
                .getCreatedFromResId();
    }

    @Test
    public void saveAllSavesTheChangesThenReloadsEveryFile() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        open("trip.kml");
        open("huts.kml");
        longPress("Huts", R.id.menu_add_feature);
        answer("Later", DialogInterface.BUTTON_POSITIVE);
        // Trip is changed on disk only after opening, so seeing Bridge later proves save all also
        // reloaded it.
        write("trip.kml", TRIP.replace("Road", "Bridge"));

        longPress("Trip", R.id.menu_save_all);
        // Save all asks first. The positive answer saves Huts' change and reloads every file, and
        // both stay open.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(read(new File(dir, "huts.kml")).contains("Later"));
        assertTrue(listRows().toString(), listRows().contains("  Bridge"));
        assertEquals(2, activity.kmlHelper.getNumberOfFileOpen());
        assertFalse(activity.kmlHelper.hasFileOpenChanged());
    }

    @Test
    public void saveAsWritesANewFileThatIsOpenInstead() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        open("trip.kml");
        longPress("Trip", R.id.save_file_as_new);
        // The save-as dialog starts with the current file name.
        assertEquals("trip.kml", ((EditText) dialog().findViewById(R.id.edit_text)).getText().toString());
        // A blank name gets waypoint_error_name. A taken name gets set_file_exists and leaves that
        // file untouched.
        answer(" ", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.waypoint_error_name), ShadowToast.getTextOfLatestToast());
        answer("huts", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.set_file_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(HUTS, read(new File(dir, "huts.kml")));

        // The new file holds the content, the old file stays as it was on disk, and only the new
        // one remains open.
        answer("tour", DialogInterface.BUTTON_POSITIVE);
        assertTrue(read(new File(dir, "tour.kml")).contains("<name><![CDATA[Bench]]></name>"));
        assertEquals(TRIP, read(new File(dir, "trip.kml")));
        assertNotNull(fileOpen("tour.kml"));
        assertNull(fileOpen("trip.kml"));
    }

    @Test
    public void renameRenamesTheFileOnDisk() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        open("trip.kml");
        longPress("Trip", R.id.menu_rename_file);
        // The rename dialog is titled set_rename_file and starts with the current name. It answers
        // a taken name with msg_file_exists.
        assertEquals(activity.getString(R.string.set_rename_file), dialogTitle(dialog()));
        assertEquals("trip.kml", ((EditText) dialog().findViewById(R.id.edit_text)).getText().toString());
        answer("", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.waypoint_error_name), ShadowToast.getTextOfLatestToast());
        answer("huts", DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.msg_file_exists), ShadowToast.getTextOfLatestToast());

        // The file moves with its content unchanged, and the right menu shows the new name.
        answer("tour", DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(dir, "trip.kml").exists());
        assertEquals(TRIP, read(new File(dir, "tour.kml")));
        assertEquals("tour.kml", text(activity.rightMenu, R.id.label_file_opened_names));
        assertNotNull(fileOpen("tour.kml"));
    }

    @Test
    public void closeFileAsksAndThenDeletesItsDataAndFile() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        open("trip.kml");
        open("huts.kml");
        // menu_delete_file asks with the set_delete_file_on_server message. The positive answer
        // closes the file, drops its rows and deletes it from disk while Huts stays open.
        longPress("Trip", R.id.menu_delete_file);
        AlertDialog ask = dialog();
        assertEquals(activity.getString(R.string.set_delete_file_on_server) + " 'trip.kml'?",
                shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("[Huts,   Hut]", listRows().toString());
        assertNull(fileOpen("trip.kml"));
        assertFalse(new File(dir, "trip.kml").exists());
    }

    @Test
    public void shareSendsTheFile() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        // Sharing asks in a dialog titled share_dialog_title. The positive answer sends the disk
        // file's URI as the stream.
        longPress("Trip", R.id.menu_share_kml);
        AlertDialog ask = dialog();
        assertEquals(activity.getString(R.string.share_dialog_title), dialogTitle(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(dir, "trip.kml")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareAllSendsEveryOpenFile() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        open("trip.kml");
        open("huts.kml");
        // The drawer item is picked by the drawable id it is keyed on. With two files open it
        // sends one stream per file, in opening order.
        activity.onNavigationDrawerItemSelected(R.drawable.share_file);
        idle();

        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(new File(dir, "trip.kml")), Uri.fromFile(new File(dir, "huts.kml"))),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void theBrowserDeletesAndSharesFilesOnDisk() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        drawer(R.string.menu_routes);
        // The browser row's menu_open_with item sends the file without opening it in the screen.
        longPress(browserRow("huts.kml"), R.id.menu_open_with);
        Intent send = chosen();
        assertEquals(Uri.fromFile(new File(dir, "huts.kml")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // menu_delete removes the file from disk and from the browser's list.
        longPress(browserRow("huts.kml"), R.id.menu_delete);
        assertFalse(new File(dir, "huts.kml").exists());
        assertEquals("[trip.kml]", browserFiles().toString());
    }

    @Test
    public void theSaveButtonSavesEveryChangedFile() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        open("trip.kml");
        open("huts.kml");
        longPress("Trip", R.id.menu_add_feature);
        answer("Later", DialogInterface.BUTTON_POSITIVE);
        longPress("Huts", R.id.menu_add_feature);
        answer("Sooner", DialogInterface.BUTTON_POSITIVE);

        // Tapping the status icon saves every changed file, not only one, and the icon returns to
        // map_ok.
        activity.rightMenu.findViewById(R.id.imageview_kml_status).performClick();
        idle();
        assertTrue(read(new File(dir, "trip.kml")).contains("Later"));
        assertTrue(read(new File(dir, "huts.kml")).contains("Sooner"));
        assertFalse(activity.kmlHelper.hasFileOpenChanged());
        assertEquals(R.drawable.map_ok, statusIcon());
    }

    @Test
    public void backWithUnsavedChangesOffersToSaveBeforeLeaving() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        longPress("Trip", R.id.menu_add_feature);
        answer("Later", DialogInterface.BUTTON_POSITIVE);
        // The first back only closes the right menu; the screen stays.
        back();
        assertFalse(activity.rightMenu.isMenuShowing());
        assertFalse(activity.isFinishing());

        // The second back asks with the set_message_reload_all_kml_files message. The positive
        // answer saves before the screen finishes.
        back();
        AlertDialog ask = dialog();
        assertEquals(activity.getString(R.string.set_message_reload_all_kml_files), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(read(new File(dir, "trip.kml")).contains("Later"));
        assertTrue(activity.isFinishing());
    }

    private void back() {
        // A full back press needs both the down and up key events.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void shareWithPicturesSavesTheFileAsKmzFirst() throws Exception {
        write("trip.kml", TRIP);
        open("trip.kml");
        // The share item is reached here by long-pressing the file name label in the right menu.
        longPress(activity.rightMenu.findViewById(R.id.label_file_opened_names), R.id.menu_share_kml);
        AlertDialog ask = dialog();
        ((CheckBox) ask.findViewById(R.id.check_box)).setChecked(true);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        File kmz = new File(dir, "trip.kmz");
        assertEquals(Uri.fromFile(kmz), chosen().getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(new File(dir, "trip.kml").exists());
        // The KMZ is a zip archive whose KML is stored as doc.kml.
        try (ZipFile zip = new ZipFile(kmz)) {
            assertNotNull(zip.getEntry("doc.kml"));
        }
        assertNotNull(fileOpen("trip.kmz"));
    }

    @Test
    public void theBrowserMergesTheSelectedFilesIntoANewOne() throws Exception {
        write("trip.kml", TRIP);
        write("huts.kml", HUTS);
        drawer(R.string.menu_routes);
        View browser = fragment(KMLFileSelectorDialog.class).getView();
        // The selection toggle switches the browser to choosing several files, so taps select
        // files instead of opening them.
        browser.findViewById(R.id.selectionToggle).performClick();
        tapInBrowser("huts.kml");
        tapInBrowser("trip.kml");
        clickText(browser, activity.getString(R.string.activity_main_handle_kmllist_merge_wifi));
        AlertDialog merge = dialog();
        ((EditText) merge.findViewById(R.id.editTextFilename)).setText("all");
        merge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("[all.kml, huts.kml, trip.kml]", browserFiles().toString());
        String all = read(new File(dir, "all.kml"));
        assertTrue(all, all.contains("Hut") && all.contains("Bench"));
        // The merged file can then be opened like any other, and its content shows in the list.
        tapInBrowser("all.kml");
        assertTrue(listRows().toString(), listRows().toString().contains("Hut"));
    }
}
