/*
 * Single-method continuation handed through the save prompts, savers and tasks in this package.
 */
package unnamed;

/**
 * Goes on once the open files are saved, or their changes were let go.
 */
public interface SaveCallback {
	void onSaved();
}
