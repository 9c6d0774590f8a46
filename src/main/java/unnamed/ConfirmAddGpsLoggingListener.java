/*
 * SaveShapeFirstListener whose follow-up action, run, starts recording a new GPS track.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * A new track while a shape or track is open: saved or dropped first, then the recording starts.
 */
public class ConfirmAddGpsLoggingListener extends SaveShapeFirstListener {

	public ConfirmAddGpsLoggingListener(CoreMapActivity activity) {
		super(activity);
	}

	@Override
	public void run() {
		activity.popupItemAddNewGPSLogging();
	}
}
