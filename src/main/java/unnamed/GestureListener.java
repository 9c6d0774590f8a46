/*
 * SimpleOnGestureListener for the search box that overrides only onDoubleTap, to return true. All
 * other gestures keep the base class's false results.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import at.zenvebex.android.CoreMapActivity;

/**
 * Gestures on the map's search box: a double tap is taken by the detector (DoubleTapListener
 * handles it), everything else goes on to the box itself.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private final CoreMapActivity activity;

    public GestureListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }
}
