/*
 * Forwards the colour of the tapped grid cell to the dialog's colour listener, then closes the
 * dialog.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import at.zenvebex.android.colorpicker.ColorPickerDialog;

/**
 * A colour picked from the dialog's colour grid is passed on and the dialog closes.
 */
public class GridIconClickListener implements AdapterView.OnItemClickListener {
    private final ColorPickerDialog dialog;

    public GridIconClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ColorPickerDialog.OnColorChangedListener listener = ColorPickerDialog.getOnColorChangedListener(dialog);
        if (listener != null) {
            // Grid items are Integer colours. The dialog closes whether or not a listener is set.
            listener.onColorChanged((Integer) parent.getItemAtPosition(position));
        }
        dialog.dismiss();
    }
}
