/*
 * Hooks dispatchTouchEvent, the first step of touch delivery to this frame and its children, and
 * calls the listener on each move event before dispatching as normal.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame laid over the map view by MySupportMapFragment: it sees every touch before the map and
 * tells its listener when the user drags the map.
 */
public class TouchableWrapper extends FrameLayout {
    private MoveByTouchListener listener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setOnMoveByTouchListener(MoveByTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null) {
            // Fires for every move event, many times in one drag.
            listener.onMoveByTouch();
        }
        // The event is always passed on and its result returned, so the wrapper never consumes a
        // touch itself.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Told when a finger drags the map.
     */
    public interface MoveByTouchListener {
        void onMoveByTouch();
    }
}
