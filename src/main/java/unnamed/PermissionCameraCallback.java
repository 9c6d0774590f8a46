/*
 * Outcome of the permission request for the header camera button: when granted the camera click
 * runs again, when denied the camera-unavailable notice shows.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * The photo point waits for the camera permission.
 */
public class PermissionCameraCallback implements PermissionAction {

	private final CoreMapActivity activity;

	public PermissionCameraCallback(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGranted() {
		activity.onHeaderCameraClick();
	}

	@Override
	public void onDenied() {
		CoreMapActivity.showCameraUnavailable(activity);
	}
}
