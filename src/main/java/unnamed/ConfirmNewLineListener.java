/*
 * SaveShapeFirstListener whose follow-up run starts drawing a new line.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * A new line while a shape or track is open: saved or dropped first, then the drawing of the line
 * starts.
 */
public class ConfirmNewLineListener extends SaveShapeFirstListener {

	public ConfirmNewLineListener(CoreMapActivity activity) {
		super(activity);
	}

	@Override
	public void run() {
		activity.popupItemAddNewLine();
	}
}
