/*
 * Listener the shape editor calls while a shape changes. Both events go through showMeasure, which
 * formats the values with Utils.getMeasureText and the activity's setting and sets the result in
 * the header as HTML.
 */
package unnamed;

import android.text.Html;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.ShapeEditor;
import at.zenvebex.android.utils.Utils;

/**
 * Shows the length, or the perimeter and area, of the shape being drawn in the editing header.
 */
public class ShapeEditorCallback implements ShapeEditor.OnShapeEditorListener {

    private final CoreMapActivity activity;

    public ShapeEditorCallback(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPolygonUpdated(double perimeter, double area) {
        showMeasure(3, perimeter, area);
    }

    @Override
    public void onPolylineUpdated(double length) {
        // Type 2 marks a line, and its area is passed as 0; the area case above uses 3.
        showMeasure(2, length, 0);
    }

    private void showMeasure(int type, double distance, double area) {
        // With no header view the update is skipped, and the measure is not kept for later.
        if (CoreMapActivity.getHeaderTextView(activity) != null) {
            CoreMapActivity.getHeaderTextView(activity).setText(
                    Html.fromHtml(Utils.getMeasureText(activity, activity.setting, type, distance, area)));
        }
    }
}
