package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * A new point while a shape or track is open: it is saved (yes) or dropped (cancel) first, then
 * the point is added.
 */
public class ConfirmNewPointListener implements ConfirmAction, Runnable {

	private final CoreMapActivity activity;

	public ConfirmNewPointListener(CoreMapActivity activity) {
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
		activity.popupItemAddNewPoint();
	}
}
