/*
 * Receives SaveFileOperator's result for one file. When the save completes, it refreshes the
 * status icon, sends any share waiting on that file and then continues the caller's callback.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.operators.SaveFileOperator;

/**
 * A file has been written: the status icon follows, a share waiting for this save is sent, and the
 * caller's callback goes on.
 */
public class SaveFileCallback implements SaveFileOperator.SaveFileCallback {

	private final CoreMapActivity activity;
	private final SaveCallback callback;

	public SaveFileCallback(CoreMapActivity activity, SaveCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onSaveFileCompleted(FileOpen fileOpen) {
		CoreMapActivity.updateKmlStatusIcon(activity);
		// Runs before the callback, so a share waiting on this file goes out before whatever comes
		// next.
		CoreMapActivity.runPendingShare(activity, fileOpen);
		if (callback != null) {
			callback.onSaved();
		}
	}

	@Override
	public void onSaveFileCanceled(FileOpen fileOpen) {
		// On cancel the callback is not run, so the waiting action stops here.
		CoreMapActivity.updateKmlStatusIcon(activity);
	}
}
