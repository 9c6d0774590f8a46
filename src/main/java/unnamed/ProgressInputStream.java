/*
 * Subclasses implement publish. Both read paths pass the number of bytes actually returned to
 * count, which turns the running total into a percentage.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read and reports them as a percentage of total. A stream of unknown size
 * (total 0) reports nothing; each percent is reported once.
 */
public abstract class ProgressInputStream extends FilterInputStream {
	private final int total;
	private long read;
	/**
	 * Starts at -1 so the first percentage, even 0, is published.
	 */
	private int lastPercent = -1;

	protected ProgressInputStream(InputStream in, int total) {
		super(in);
		this.total = total;
	}

	protected abstract void publish(int percent);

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
		// End of stream (-1) and zero-length reads add nothing.
		if (n > 0) {
			count(n);
		}
		return n;
	}

	private void count(int n) {
		read += n;
		if (total > 0) {
			// The long multiply comes before the divide to keep precision, e.g. 512 of 2048 bytes
			// gives 25; reads past total are capped at 100.
			int percent = (int) Math.min(100, read * 100 / total);
			if (percent != lastPercent) {
				lastPercent = percent;
				publish(percent);
			}
		}
	}
}
