package unnamed;

import at.zenvebex.android.operators.OpenFileOperator;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes the parser reads and reports them to the open task as a percentage of total.
 */
public class OpenInputStream extends FilterInputStream {
	private final OpenFileOperator operator;
	private final int total;
	private long read;
	private int lastPercent = -1;

	public OpenInputStream(OpenFileOperator operator, InputStream in, int total) {
		super(in);
		this.operator = operator;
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
		// A stream of unknown size (total 0) reports nothing; each percent is published once.
		if (total > 0) {
			int percent = (int) Math.min(100, read * 100 / total);
			if (percent != lastPercent) {
				lastPercent = percent;
				OpenFileOperator.publishTaskProgress(operator, new Integer[] { percent });
			}
		}
	}
}
