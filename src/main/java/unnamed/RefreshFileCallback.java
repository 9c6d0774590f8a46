/*
 * An OpenFileCallback constructed with false as its second argument, with no behaviour of its own.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * A reloaded file has been read again: the same as opening it, without moving the map.
 */
public class RefreshFileCallback extends OpenFileCallback {

	public RefreshFileCallback(CoreMapActivity activity) {
		super(activity, false);
	}
}
