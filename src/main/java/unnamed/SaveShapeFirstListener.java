/*
 * Subclasses supply run(); the confirm dialog calls onConfirm or onCancel.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * Starting something new while a shape or track is open: the shape is saved (yes) or dropped
 * (cancel) first, then run() starts the new thing.
 */
public abstract class SaveShapeFirstListener implements ConfirmAction, Runnable {

	protected final CoreMapActivity activity;

	protected SaveShapeFirstListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		// this is SaveSharpTask's next step, so run() follows the storing, but not when no file is
		// open.
		new SaveSharpTask(activity, activity, this).execute();
	}

	@Override
	public void onCancel() {
		CoreMapActivity.setEditingMode(activity, false);
		run();
	}
}
