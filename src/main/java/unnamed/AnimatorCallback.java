/*
 * Ties the outcome of a camera animation to a GoogleMapFragment.Animator: a finished move runs the
 * animator and a cancelled move stops it.
 */
package unnamed;

import at.zenvebex.android.fragments.GoogleMapFragment;

import com.google.android.gms.maps.GoogleMap;

/**
 * When the camera has reached the start of the route the marker starts moving; an interrupted
 * camera move stops it.
 */
public class AnimatorCallback implements GoogleMap.CancelableCallback {
	private final GoogleMapFragment.Animator animator;

	public AnimatorCallback(GoogleMapFragment.Animator animator) {
		this.animator = animator;
	}

	@Override
	public void onFinish() {
		// Called only when the camera animation completed without interruption.
		animator.run();
	}

	@Override
	public void onCancel() {
		animator.stop();
	}
}
