/*
 * Declares one callback, and one string constant that both sender and receiver of the heading
 * broadcast must use.
 */
package at.zenvebex.android.ui;

/**
 * The screen that hosts a WaypointEditorLayout: it opens the colour picker for the edited
 * placemark. EXTRA_COMPAS_HEADING names the heading in the compass service's broadcasts.
 */
public interface Waypoint {
    String EXTRA_COMPAS_HEADING = "compas_heading";

    void showColorPickerDialog(int color);
}
