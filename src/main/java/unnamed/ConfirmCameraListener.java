package unnamed;

import java.io.File;

import at.zenvebex.android.CoreMapActivity;

/**
 * A photo point while a shape or track is open: it is saved (yes) or dropped (cancel) first, then
 * the camera starts. launchCameraCapture makes the capture file afresh, in the same folder as
 * the one onHeaderCameraClick prepared.
 */
public class ConfirmCameraListener implements ConfirmAction, Runnable {

	private final CoreMapActivity activity;

	public ConfirmCameraListener(CoreMapActivity activity, File imageFile) {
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
		CoreMapActivity.launchCameraCapture(activity);
	}
}
