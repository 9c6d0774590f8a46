/*
 * SaveShapeFirstListener whose follow-up run adds a new point.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * A new point while a shape or track is open: saved or dropped first, then the point is added.
 */
public class ConfirmNewPointListener extends SaveShapeFirstListener {

	public ConfirmNewPointListener(CoreMapActivity activity) {
		super(activity);
	}

	@Override
	public void run() {
		activity.popupItemAddNewPoint();
	}
}
