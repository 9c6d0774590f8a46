/*
 * Two-step button: the first click only changes the dialog's state and returns; the second reports
 * the colour and closes the dialog.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.colorpicker.ColorPickerDialog;

/**
 * The toggle text first expands the dialog to the free colour picker; once expanded it passes on
 * the picked colour and closes the dialog.
 */
public class ToggleClickListener implements View.OnClickListener {
    private final ColorPickerDialog dialog;

    public ToggleClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (!ColorPickerDialog.isExpanded(dialog)) {
            ColorPickerDialog.expand(dialog);
            // refreshViews runs after expand so the views show the expanded state.
            ColorPickerDialog.refreshViews(dialog);
            return;
        }
        ColorPickerDialog.OnColorChangedListener listener = ColorPickerDialog.getOnColorChangedListener(dialog);
        // Without a listener the colour is discarded, but the dialog still closes.
        if (listener != null) {
            listener.onColorChanged(ColorPickerDialog.getColorPickerView(dialog).getColor());
        }
        dialog.dismiss();
    }
}
