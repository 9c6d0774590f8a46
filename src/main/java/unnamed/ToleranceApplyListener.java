/*
 * Parses the tolerance, saves it, and runs DouglasPeuckerReducer on whichever editor is active,
 * checking the shape editor before the GPS track.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.GPSLogging;
import at.zenvebex.android.entity.ShapeEditor;
import at.zenvebex.android.utils.DouglasPeuckerReducer;

/**
 * Apply of the tolerance dialog: the tolerance is stored and the open shape or track is
 * simplified with it. A value that is not a number changes nothing.
 */
public class ToleranceApplyListener implements View.OnClickListener {

	/** The tolerance is typed in metres; the reducer measures in degrees (one of latitude). */
	private static final double METRES_PER_DEGREE = 111320.0;

	private final CoreMapActivity activity;
	private final EditText editText;
	private final Dialog dialog;

	public ToleranceApplyListener(CoreMapActivity activity, EditText editText, Dialog dialog) {
		this.activity = activity;
		this.editText = editText;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		float tolerance;
		try {
			// Parsing fails on empty or non-numeric text; the early return also leaves the dialog
			// open and the stored setting unchanged.
			tolerance = Float.parseFloat(editText.getText().toString().trim());
		} catch (NumberFormatException e) {
			return;
		}
		// The value is stored in metres, as typed; it is converted to degrees only in the reducer
		// calls.
		activity.setting.edit().putFloat("pref_poly_simplify_tolerance", tolerance).apply();

		ShapeEditor shapeEditor = CoreMapActivity.getShapeEditor(activity);
		GPSLogging gpsLogging = CoreMapActivity.getGpsLogging(activity);
		// When both are valid, only the shape editor is simplified.
		if (shapeEditor != null && shapeEditor.isValid()) {
			// Example: 10 m / 111320 gives about 0.0000898 degrees as the reducer's tolerance.
			List<LatLng> points = DouglasPeuckerReducer.reduceWithTolerance(shapeEditor.getPoints(), tolerance / METRES_PER_DEGREE);
			shapeEditor.updatePoints(points);
		} else if (gpsLogging != null && gpsLogging.isValid()) {
			// A copy: setPoints empties the live list before it copies the new points in.
			List<LatLng> points = DouglasPeuckerReducer.reduceWithTolerance(
					new ArrayList<LatLng>(gpsLogging.getPoints()), tolerance / METRES_PER_DEGREE);
			gpsLogging.setPoints(points);
		}
		// The dialog closes after any valid number, even when neither shape nor track is valid.
		dialog.dismiss();
	}
}
