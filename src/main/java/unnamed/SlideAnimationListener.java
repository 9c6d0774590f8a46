/*
 * One listener object serves both fades of the placemark list; only the start callback acts, and
 * the end and repeat callbacks are empty.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;

import at.zenvebex.android.CoreMapActivity;

/**
 * Shared by the placemark list's fade-in and fade-out: the list is made visible when a fade
 * starts, so that it shows while it fades; neither fade leaves any other state behind.
 */
public class SlideAnimationListener implements Animation.AnimationListener {

    private final CoreMapActivity activity;

    public SlideAnimationListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The list view may not exist yet, so a null view skips the change instead of failing.
        if (activity.waypointListView != null) {
            activity.waypointListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
