package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * A new track while a shape or track is open: it is saved (yes) or dropped (cancel) first, then the
 * recording starts.
 */
public class ConfirmAddGpsLoggingListener implements ConfirmAction, Runnable {

	private final CoreMapActivity activity;

	public ConfirmAddGpsLoggingListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		new SaveSharpTask(activity, activity, this).execute();
	}

	@Override
	public void onCancel() {
		CoreMapActivity.setEditingMode(activity, false);
		run();
	}

	@Override
	public void run() {
		activity.popupItemAddNewGPSLogging();
	}
}
