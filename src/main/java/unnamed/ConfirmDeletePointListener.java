/*
 * ConfirmAction whose yes clears all points from the activity's ShapeEditor, if one exists, and
 * whose cancel does nothing.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.ShapeEditor;

/**
 * Yes removes every point of the shape being drawn.
 */
public class ConfirmDeletePointListener implements ConfirmAction {

	private final CoreMapActivity activity;

	public ConfirmDeletePointListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConfirm() {
		ShapeEditor shapeEditor = CoreMapActivity.getShapeEditor(activity);
		if (shapeEditor != null) {
			shapeEditor.removeAllPoints();
		}
	}

	/**
	 * Declining leaves the shape as it is.
	 */
	@Override
	public void onCancel() {
	}
}
