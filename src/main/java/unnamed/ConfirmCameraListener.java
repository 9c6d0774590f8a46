/*
 * SaveShapeFirstListener whose follow-up run starts the camera through
 * CoreMapActivity.launchCameraCapture.
 */
package unnamed;

import java.io.File;

import at.zenvebex.android.CoreMapActivity;

/**
 * A photo point while a shape or track is open: saved or dropped first, then the camera starts.
 * launchCameraCapture makes the capture file afresh, in the same folder as the one
 * onHeaderCameraClick prepared.
 */
public class ConfirmCameraListener extends SaveShapeFirstListener {

	/**
	 * imageFile is accepted but not kept; run does not use it.
	 */
	public ConfirmCameraListener(CoreMapActivity activity, File imageFile) {
		super(activity);
	}

	@Override
	public void run() {
		CoreMapActivity.launchCameraCapture(activity);
	}
}
