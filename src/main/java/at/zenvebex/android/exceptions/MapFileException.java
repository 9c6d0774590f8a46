package at.zenvebex.android.exceptions;

/**
 * Wraps an exception that occurred while handling a map file.
 */
public class MapFileException extends Exception {

	/**
	 * Passes the original exception on as the cause, so its stack trace is kept.
	 */
	public MapFileException(Exception e) {
		super(e);
	}
}
