package unnamed;

import at.zenvebex.android.operators.MergesFilesAsyncTask;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read from one merged file and reports them to the merge task's primary bar as
 * a percentage of total.
 */
public class MergeInputStream extends FilterInputStream {
	private final MergesFilesAsyncTask task;
	private final int total;
	private long read;
	private int lastPercent = -1;

	public MergeInputStream(MergesFilesAsyncTask task, InputStream in, int total) {
		super(in);
		this.task = task;
		this.total = total;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) {
			count(1);
		}
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int n = super.read(buffer, offset, length);
		if (n > 0) {
			count(n);
		}
		return n;
	}

	private void count(int n) {
		read += n;
		if (total > 0) {
			int percent = (int) Math.min(100, read * 100 / total);
			if (percent != lastPercent) {
				lastPercent = percent;
				MergesFilesAsyncTask.publishTaskProgress(task, new String[] { String.valueOf(percent) });
			}
		}
	}
}
