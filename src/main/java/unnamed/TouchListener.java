/*
 * Passes each touch event of the search box to the gesture detector and returns its result: true
 * stops the event at this listener, false lets the box handle it.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import at.zenvebex.android.CoreMapActivity;

/**
 * Hands the search box's touches to its gesture detector; a double tap is consumed there, other
 * touches reach the box.
 */
public class TouchListener implements View.OnTouchListener {

    private final CoreMapActivity activity;
    private final GestureDetector gestureDetector;

    public TouchListener(CoreMapActivity activity, GestureDetector gestureDetector) {
        this.activity = activity;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
