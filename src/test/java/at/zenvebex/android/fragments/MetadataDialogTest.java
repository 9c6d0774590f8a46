/*
 * Robolectric tests drive MetadataDialog inside a fully set-up FragmentActivity whose KMLHelper
 * starts with two schema fields. Every test opens the dialog through show(), which installs it,
 * shows it and idles the main looper, so the dialog's views exist before any lookup. The tests
 * check which rows the dialog holds, which rows its save button passes to the listener, how the
 * field editor names a new schema item and refuses a second one with the same name, and that a
 * dialog restored after activity recreation removes itself.
 */
package at.zenvebex.android.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.ExtendedDataItem;
import at.zenvebex.android.entity.SchemaDataItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DataItemEditorListener;

/**
 * Editing a placemark's extended data against the schema fields.
 */
@RunWith(RobolectricTestRunner.class)
public class MetadataDialogTest {

    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private KMLHelper helper;
    private ExtendedData saved;

    /**
     * Keeps the ExtendedData handed to onSaved in saved, so a test can compare it with what the
     * dialog showed; cancelling is ignored.
     */
    private final MetadataDialog.MetadataDialogListener listener = new MetadataDialog.MetadataDialogListener() {
        public void onSaved(ExtendedData extendedData) {
            saved = extendedData;
        }

        public void onCanceled() {
        }
    };

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit the dialog.
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        helper = new KMLHelper(activity);
        // These two seeded items are why addsSchemaFieldsUnderTheirNormalizedNameOnce expects
        // three schema items after adding one. Only the last argument differs between them.
        helper.putSchema(new SchemaDataItem(0, "height", "Height", 0, null, true));
        helper.putSchema(new SchemaDataItem(0, "colour", "Colour", 0, null, false));
    }

    @Test
    public void showsActiveSchemaFieldsAndSavesOnlyFieldsWithValues() {
        ExtendedData data = new ExtendedData();
        data.add(new ExtendedDataItem("note", "bring water"));
        data.add(new ExtendedDataItem("height", "12"));
        data.add(new ExtendedDataItem("empty", ""));
        MetadataDialog dialog = show(data);

        // The dialog shows every data row, including "empty" with no value, but gives "colour",
        // seeded with false as its last argument, no row of its own.
        assertEquals("[empty=, height=12, note=bring water]", rows(MetadataDialog.getExtendedData(dialog)));

        dialog.getView().findViewById(R.id.dialog_save).performClick();
        // Saving drops rows whose value is empty, so "empty" is gone from what the listener
        // receives.
        assertEquals("[height=12, note=bring water]", rows(saved));
    }

    @Test
    public void addsSchemaFieldsUnderTheirNormalizedNameOnce() {
        MetadataDialog dialog = show(new ExtendedData());
        final List<SchemaDataItem> added = new ArrayList<SchemaDataItem>();
        DataItemEditorListener editorListener = new DataItemEditorListener() {
            public void onSaved(SchemaDataItem item) {
                added.add(item);
            }
        };

        // "Tree Height" is stored as "treeheight": lower case with the space removed. The display
        // name keeps the typed text, and the options are "[]", which ExtendedDataItem turns into
        // an empty list.
        saveField(dialog, editorListener, "Tree Height");
        assertEquals(1, added.size());
        assertEquals("treeheight", added.get(0).getName());
        assertEquals("Tree Height", added.get(0).getDisplayName());
        assertEquals("[]", added.get(0).getOptions());
        assertEquals(Collections.emptyList(), new ExtendedDataItem(added.get(0)).getOptionsList());

        // "tree height" normalizes to the same "treeheight". The editor refuses it: the listener
        // is not called again, the name field carries an error, and the schema count stays at the
        // two seeded items plus one.
        EditText name = saveField(dialog, editorListener, "tree height");
        assertEquals(1, added.size());
        assertNotNull(name.getError());
        assertEquals(3, helper.getAllSchemaItems().size());
    }

    @Test
    public void addingAFieldKeepsTheValuesAlreadyThere() {
        ExtendedData data = new ExtendedData();
        data.add(new ExtendedDataItem("note", "bring water"));
        data.add(new ExtendedDataItem("height", "12"));
        MetadataDialog dialog = show(data);

        // The add button opens an editor dialog, taken here as the latest AlertDialog. Saving
        // "tree" in it adds an empty "tree" row and keeps "height" and "note" as they were.
        dialog.getView().findViewById(R.id.metadata_add_item).performClick();
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.metadata_text_field)).setText("tree");
        editor.findViewById(R.id.dialog_save).performClick();

        assertEquals("[height=12, note=bring water, tree=]", rows(MetadataDialog.getExtendedData(dialog)));
    }

    @Test
    public void aDialogRecreatedByTheSystemRemovesItself() {
        show(new ExtendedData());

        controller.recreate();
        // Idling runs the fragment transactions left pending by the recreation; only then is the
        // new activity's fragment list checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Opens the editor through the static showDataItemEditor with a null third argument, types the
     * display name and clicks save. It returns the name field, so the caller can read any error
     * set on it.
     */
    private EditText saveField(MetadataDialog dialog, DataItemEditorListener listener, String displayName) {
        MetadataDialog.showDataItemEditor(dialog, listener, null);
        AlertDialog editor = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText name = (EditText) editor.findViewById(R.id.data_name_field);
        name.setText(displayName);
        editor.findViewById(R.id.dialog_save).performClick();
        return name;
    }

    private MetadataDialog show(ExtendedData data) {
        MetadataDialog dialog = MetadataDialog.install(activity.getSupportFragmentManager(), helper, data, listener);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Builds "name=value" strings and sorts them, so the assertions do not depend on row order; an
     * empty value prints as "name=".
     */
    private static String rows(ExtendedData data) {
        List<String> rows = new ArrayList<String>();
        for (ExtendedDataItem item : data.getDataItemList()) {
            rows.add(item.getName() + "=" + item.getValue());
        }
        Collections.sort(rows);
        return rows.toString();
    }
}
