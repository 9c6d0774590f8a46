/*
 * Callback with two branches; an implementation holds what to run after the permission answer.
 */
package unnamed;

/**
 * Waits for the camera permission answer; CoreMapActivity.onRequestPermissionsResult runs one of
 * the two once.
 */
public interface PermissionAction {
	void onGranted();

	void onDenied();
}
