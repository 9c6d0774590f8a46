/*
 * Both listener callbacks feed one helper with a measure type: 3 with the area for a polygon, 2
 * with area 0 for a polyline. Utils.getMeasureText turns that, with the activity's settings, into
 * HTML for the header.
 */
package unnamed;

import android.text.Html;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.GPSLogging;
import at.zenvebex.android.utils.Utils;

/**
 * Shows the length, or the perimeter and area, of the GPS track being recorded in the editing
 * header.
 */
public class GpsLoggingCallback implements GPSLogging.OnGPSLoggingListener {

    private final CoreMapActivity activity;

    public GpsLoggingCallback(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPolygonUpdated(double distance, double area) {
        showMeasure(3, distance, area);
    }

    @Override
    public void onPolylineUpdated(double distance) {
        showMeasure(2, distance, 0);
    }

    private void showMeasure(int type, double distance, double area) {
        // Without a header view the update is dropped.
        if (CoreMapActivity.getHeaderTextView(activity) != null) {
            CoreMapActivity.getHeaderTextView(activity).setText(
                    Html.fromHtml(Utils.getMeasureText(activity, activity.setting, type, distance, area)));
        }
    }
}
