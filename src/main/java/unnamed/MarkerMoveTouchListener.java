/*
 * Turns touch events into drags of a MarkerMove view by adding each raw finger delta since the
 * last event to the view's anchor. The state lives in the MarkerMove: a moving flag that is set on
 * down and cleared on up or cancel, and the last raw touch position, stored after every handled
 * event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import at.zenvebex.android.ui.MarkerMove;

/**
 * Drags a MarkerMove with the finger. Positions handed to the listener are the marker's anchor in
 * its parent (horizontal centre, top edge), the same point that show and updatePosition take.
 */
public class MarkerMoveTouchListener implements View.OnTouchListener {
    private final MarkerMove move;

    public MarkerMoveTouchListener(MarkerMove move) {
        this.move = move;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The anchor is computed before the switch from the view's current position, so up and
        // cancel report where the marker stands now.
        float anchorX = move.getX() + MarkerMove.getHalfWidth(move);
        float anchorY = move.getY();
        MarkerMove.OnMarkerMoveListener listener = MarkerMove.getListener(move);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                MarkerMove.setMoving(move, true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!MarkerMove.isMoving(move)) {
                    return false;
                }
                // Raw screen coordinates do not change as the view moves under the finger. For
                // example, a finger going from x 300 to 320 shifts the anchor 20 pixels right.
                anchorX += event.getRawX() - MarkerMove.getPosX(move);
                anchorY += event.getRawY() - MarkerMove.getPosY(move);
                MarkerMove.moveMarker(move, anchorX - MarkerMove.getHalfWidth(move), anchorY);
                if (listener != null) {
                    listener.onLocationChange(anchorX, anchorY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!MarkerMove.isMoving(move)) {
                    return false;
                }
                MarkerMove.setMoving(move, false);
                if (listener != null) {
                    listener.onFinishedMoving(anchorX, anchorY);
                }
                break;
            default:
                return false;
        }
        // Only handled events reach this point, so the next move measures its delta from this
        // touch.
        MarkerMove.setPosX(move, event.getRawX());
        MarkerMove.setPosY(move, event.getRawY());
        return true;
    }
}
