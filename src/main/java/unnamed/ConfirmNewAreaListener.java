/*
 * SaveShapeFirstListener whose follow-up run starts drawing a new area.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * A new area while a shape or track is open: saved or dropped first, then the drawing of the area
 * starts.
 */
public class ConfirmNewAreaListener extends SaveShapeFirstListener {

	public ConfirmNewAreaListener(CoreMapActivity activity) {
		super(activity);
	}

	@Override
	public void run() {
		activity.popupItemAddNewArea();
	}
}
