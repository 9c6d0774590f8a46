/*
 * Connects the shared progress-counting stream to the merge task.
 */
package unnamed;

import at.zenvebex.android.operators.MergesFilesAsyncTask;

import java.io.InputStream;

/**
 * Counts the bytes read from one merged file and reports them to the merge task's primary bar as
 * a percentage of total.
 */
public class MergeInputStream extends ProgressInputStream {
	private final MergesFilesAsyncTask task;

	public MergeInputStream(MergesFilesAsyncTask task, InputStream in, int total) {
		super(in, total);
		this.task = task;
	}

	@Override
	protected void publish(int percent) {
		// The percentage is sent as a one-element String array because that is the form
		// publishTaskProgress takes for the merge task.
		MergesFilesAsyncTask.publishTaskProgress(task, new String[] { String.valueOf(percent) });
	}
}
