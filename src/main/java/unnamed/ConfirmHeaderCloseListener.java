/*
 * ConfirmAction for leaving editing mode: yes saves the shape through a SaveSharpTask, while
 * cancel switches editing mode off directly.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * Closing the editing header with an open shape or track: yes stores it and leaves editing mode,
 * cancel drops it.
 */
public class ConfirmHeaderCloseListener implements ConfirmAction {

	private final CoreMapActivity activity;

	public ConfirmHeaderCloseListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		// The activity fills both constructor arguments of SaveSharpTask.
		new SaveSharpTask(activity, activity).execute();
	}

	@Override
	public void onCancel() {
		CoreMapActivity.setEditingMode(activity, false);
	}
}
