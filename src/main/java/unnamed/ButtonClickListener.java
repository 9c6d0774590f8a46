/*
 * Click listener that only dismisses the colour picker dialog; no colour callback is invoked.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.colorpicker.ColorPickerDialog;

/**
 * Cancel of the colour picker dialog.
 */
public class ButtonClickListener implements View.OnClickListener {
    private final ColorPickerDialog dialog;

    public ButtonClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
