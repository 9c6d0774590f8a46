/*
 * Attached to the map's touch wrapper; a drag by the user calls stopFollowCurrentPosition, so the
 * camera stays where the user moved it.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.TouchableWrapper;

/**
 * Dragging the map by hand stops following the current position.
 */
public class MoveByTouchListener implements TouchableWrapper.MoveByTouchListener {

	private final CoreMapActivity activity;

	public MoveByTouchListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onMoveByTouch() {
		activity.stopFollowCurrentPosition();
	}
}
