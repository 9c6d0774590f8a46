/*
 * A dialog that starts collapsed, showing a grid of preset colors and a toggle text, and can be
 * expanded to show a full color picker and a preview panel. Picker changes reach onColorChanged,
 * which copies them into the preview panel. The static accessors let the listener objects built
 * with this dialog read and change its private state. Setting the expanded flag has no visible
 * effect until refreshViews reapplies visibility. Only the preview color is saved with the
 * instance state, and it is restored into the picker.
 */
package at.zenvebex.android.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.GridView;

import at.zenvebex.android.R;
import at.zenvebex.android.adapters.WaypointIconColorAdapter;
import at.zenvebex.android.ui.TextViewPlus;

import unnamed.GridIconClickListener;
import unnamed.ButtonClickListener;
import unnamed.ToggleClickListener;

public class ColorPickerDialog extends Dialog implements
		ColorPickerView.OnColorChangedListener {

	private ColorPickerView colorPickerView;
	private ColorPickerPanelView newColorPanel;
	private TextViewPlus toggleText;
	private OnColorChangedListener colorChangedListener;
	/**
	 * Starts false, so the dialog opens collapsed; updateViews is the only method that reads it to
	 * pick visibility and toggle text.
	 */
	private boolean expanded;

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	// Accessors used by the dialog's click listeners.
	public static boolean isExpanded(ColorPickerDialog dialog) {
		return dialog.expanded;
	}

	public static OnColorChangedListener getOnColorChangedListener(
			ColorPickerDialog dialog) {
		return dialog.colorChangedListener;
	}

	public static ColorPickerView getColorPickerView(ColorPickerDialog dialog) {
		return dialog.colorPickerView;
	}

	/**
	 * Only sets the flag and always returns true; call refreshViews afterwards to show the picker
	 * and panel.
	 */
	public static boolean expand(ColorPickerDialog dialog) {
		dialog.expanded = true;
		return true;
	}

	public static void refreshViews(ColorPickerDialog dialog) {
		dialog.updateViews();
	}

	public static ColorPickerPanelView getNewColorPanel(ColorPickerDialog dialog) {
		return dialog.newColorPanel;
	}

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);

		// Android requires window features to be requested before content is set, so this must
		// stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		expanded = false;

		getWindow().setFormat(PixelFormat.RGBA_8888);

		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogContent = layoutInflater.inflate(
				R.layout.dialog_colorpicker, null);
		setContentView(dialogContent);

		colorPickerView = (ColorPickerView) dialogContent
				.findViewById(R.id.colorPicker1);
		newColorPanel = (ColorPickerPanelView) dialogContent
				.findViewById(R.id.newColorPanel);
		toggleText = (TextViewPlus) dialogContent
				.findViewById(R.id.toggleTextView);

		// Runs with expanded false, so the picker and preview panel start as GONE.
		updateViews();

		// The listener is registered before the initial color is set, so any callback from that
		// set already reaches the preview panel.
		colorPickerView.setOnColorChangedListener(this);
		colorPickerView.setColor(initialColor, true);

		WaypointIconColorAdapter adapter = new WaypointIconColorAdapter(
				getContext());
		GridView grid = (GridView) dialogContent
				.findViewById(R.id.WaypointIconColorGrid);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new GridIconClickListener(this));

		dialogContent.findViewById(R.id.cancelButton)
				.setOnClickListener(new ButtonClickListener(this));
		toggleText.setOnClickListener(new ToggleClickListener(this));
	}

	/**
	 * Both branches set picker and panel visibility together, so they are always shown or hidden
	 * as a pair.
	 */
	private void updateViews() {
		if (expanded) {
			colorPickerView.setVisibility(View.VISIBLE);
			newColorPanel.setVisibility(View.VISIBLE);
			toggleText.setText(R.string.dialog_colorpicker_close);
		} else {
			colorPickerView.setVisibility(View.GONE);
			newColorPanel.setVisibility(View.GONE);
			toggleText.setText(R.string.dialog_colorpicker_expand);
		}
	}

	@Override
	public void onColorChanged(int color) {
		// Only mirrors the color into the preview; colorChangedListener is not called here.
		newColorPanel.setColor(color);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		colorChangedListener = listener;
	}

	public int getColor() {
		return colorPickerView.getColor();
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle b = super.onSaveInstanceState();
		// The key must match the one read in onRestoreInstanceState.
		b.putInt("new_color", newColorPanel.getColor());
		return b;
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		colorPickerView
				.setColor(savedInstanceState.getInt("new_color"), true);
	}
}
