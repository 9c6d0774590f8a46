/*
 * Opens a colour picker dialog that starts at 0xffff0000 and collects every colour its listener
 * reports in picked. One test checks both ways of choosing in turn: a tap on a grid cell, and
 * opening the expanded picker and then closing it with the same toggle. Either way, the dialog
 * must close after reporting.
 */
package at.zenvebex.android.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.GridView;

import at.zenvebex.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorPickerDialogTest {
    /**
     * Shared by both dialogs opened in the test, so the second choice lands at index 1.
     */
    private final List<Integer> picked = new ArrayList<Integer>();

    private ColorPickerDialog open(Activity activity) {
        ColorPickerDialog dialog = new ColorPickerDialog(activity, 0xffff0000);
        dialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                picked.add(color);
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void aGridColourOrTheExpandedPickersColourIsPassedOnAndTheDialogCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ColorPickerDialog dialog = open(activity);
        GridView grid = (GridView) dialog.findViewById(R.id.WaypointIconColorGrid);
        // Position 2 of the grid is expected to report the orange pin colour and dismiss the
        // dialog.
        grid.performItemClick(null, 2, 0);
        assertEquals("[" + ContextCompat.getColor(activity, R.color.pin_orange) + "]", picked.toString());
        assertFalse(dialog.isShowing());

        dialog = open(activity);
        View toggle = dialog.findViewById(R.id.toggleTextView);
        // The first click reveals the picker and keeps the dialog open.
        toggle.performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.colorPicker1).getVisibility());
        assertTrue(dialog.isShowing());
        // The second click closes it and reports the picker's colour, which is still the initial
        // 0xffff0000 because the picker was never moved.
        toggle.performClick();
        assertEquals(Integer.valueOf(0xffff0000), picked.get(1));
        assertFalse(dialog.isShowing());
    }
}
