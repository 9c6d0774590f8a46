/*
 * Connects the shared progress-counting stream to OpenFileOperator.
 */
package unnamed;

import at.zenvebex.android.operators.OpenFileOperator;

import java.io.InputStream;

/**
 * Counts the bytes the parser reads and reports them to the open task as a percentage of total.
 */
public class OpenInputStream extends ProgressInputStream {
	private final OpenFileOperator operator;

	public OpenInputStream(OpenFileOperator operator, InputStream in, int total) {
		super(in, total);
		this.operator = operator;
	}

	@Override
	protected void publish(int percent) {
		// The open task publishes progress as Integer values, unlike the merge task's strings, so
		// the percentage goes out in a boxed one-element array.
		OpenFileOperator.publishTaskProgress(operator, new Integer[] { percent });
	}
}
