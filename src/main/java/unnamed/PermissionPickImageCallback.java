/*
 * Outcome of the permission request for picking a placemark picture: when granted the activity's
 * image picker opens, when denied the same camera-unavailable notice shows as for the camera.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * Picking a picture for a placemark waits for the camera permission.
 */
public class PermissionPickImageCallback implements PermissionAction {

	private final CoreMapActivity activity;

	public PermissionPickImageCallback(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGranted() {
		CoreMapActivity.launchImagePicker(activity);
	}

	@Override
	public void onDenied() {
		CoreMapActivity.showCameraUnavailable(activity);
	}
}
