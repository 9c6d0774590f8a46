/*
 * Builds a MetadataAdapter over three ExtendedDataItem rows shown as a text field, an option
 * spinner and a date field, and checks that editing each view writes back into the item it came
 * from. The text row updates the item as the text changes, with no save step. The option spinner
 * lists a blank entry before the options, and the date row opens a dialog whose save button writes
 * the picked date.
 */
package at.zenvebex.android.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.ExtendedDataItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MetadataAdapterTest {

    @Test
    public void editsInTextOptionAndDateRowsBecomeTheItemsValues() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtendedDataItem text = new ExtendedDataItem(1, "note", null, "a", 0);
        ExtendedDataItem option = new ExtendedDataItem(2, "kind", "Kind", "y", 3);
        // The options are given as a JSON array of strings.
        option.setOptions("[\"x\",\"y\"]");
        ExtendedDataItem date = new ExtendedDataItem(3, "day", null, "2020-02-03", 2);
        List<ExtendedDataItem> items = new ArrayList<ExtendedDataItem>();
        items.add(text);
        items.add(option);
        items.add(date);
        MetadataAdapter adapter = new MetadataAdapter(activity, items);
        FrameLayout parent = new FrameLayout(activity);

        View row = adapter.getView(0, null, parent);
        ((EditText) row.findViewById(R.id.metadata_text_value)).setText("b");
        assertEquals("b", text.getValue());

        Spinner spinner = (Spinner) adapter.getView(1, null, parent).findViewById(R.id.metadata_option_value);
        assertEquals(3, spinner.getAdapter().getCount());
        // With the blank first entry, x and y sit at positions 1 and 2, so the stored value y
        // selects position 2.
        assertEquals("", spinner.getAdapter().getItem(0));
        assertEquals(2, spinner.getSelectedItemPosition());

        adapter.getView(2, null, parent).findViewById(R.id.metadata_date_value).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.metadata_date_picker)).updateDate(2021, 0, 5);
        dialog.findViewById(R.id.dialog_save).performClick();
        assertEquals("2021-01-05", date.getValue());
        // The name shown is Kind, the third constructor argument, not the key kind.
        assertEquals("Kind", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.metadata_name)).getText());
    }
}
