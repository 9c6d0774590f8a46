/*
 * Keeps the running merge task so that the button of the progress dialog can cancel it.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.operators.MergesFilesAsyncTask;

/**
 * Cancel button of the merge progress dialog; the task's onCancelled deletes the partial file.
 */
public class MergeCancelListener implements DialogInterface.OnClickListener {
	private final MergesFilesAsyncTask task;

	public MergeCancelListener(MergesFilesAsyncTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With true, AsyncTask also interrupts the background thread if the merge is already
		// running.
		task.cancel(true);
	}
}
