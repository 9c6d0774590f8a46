package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * A new area while a shape or track is open: it is saved (yes) or dropped (cancel) first, then the
 * drawing of the area starts.
 */
public class ConfirmNewAreaListener implements ConfirmAction, Runnable {

	private final CoreMapActivity activity;

	public ConfirmNewAreaListener(CoreMapActivity activity) {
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
		activity.popupItemAddNewArea();
	}
}
