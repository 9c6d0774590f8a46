/*
 * Turns touch events on the move handle into a drag. A down marks the handle as moving and tells
 * the listener, each move shifts the view by the finger's travel since the previous event, and an
 * up or cancel ends the drag. The last raw finger position is kept on the PlacemarkMove between
 * events, and moves and ends are handled only after a down.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import at.zenvebex.android.ui.PlacemarkMove;

/**
 * Drags a PlacemarkMove with the finger. Positions handed to the listener are the view's anchor in
 * its parent (horizontal centre, top edge), the same point that show and updatePosition take.
 */
public class PlacemarkMoveTouchListener implements View.OnTouchListener {
    private final PlacemarkMove move;

    public PlacemarkMoveTouchListener(PlacemarkMove move) {
        this.move = move;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The anchor is rebuilt from the view's current place, e.g. left edge 100 with half width
        // 20 gives 120.
        float anchorX = move.getX() + PlacemarkMove.getHalfWidth(move);
        float anchorY = move.getY();
        long placemarkId = PlacemarkMove.placemarkIdOf(move);
        PlacemarkMove.OnPlacemarkMoveListener listener = PlacemarkMove.getListener(move);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                PlacemarkMove.setMoving(move, true);
                if (listener != null) {
                    listener.onStartMove(placemarkId);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves without a preceding down are not consumed.
                if (!PlacemarkMove.isMoving(move)) {
                    return false;
                }
                // If the finger was at raw x 300 last time and is at 310 now, an anchor of 120
                // becomes 130.
                anchorX += event.getRawX() - PlacemarkMove.getPosX(move);
                anchorY += event.getRawY() - PlacemarkMove.getPosY(move);
                PlacemarkMove.moveMarker(move, anchorX - PlacemarkMove.getHalfWidth(move), anchorY);
                if (listener != null) {
                    listener.onLocationChange(anchorX, anchorY, PlacemarkMove.oldMarkerOf(move), placemarkId);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!PlacemarkMove.isMoving(move)) {
                    return false;
                }
                PlacemarkMove.setMoving(move, false);
                if (listener != null) {
                    // The view's current anchor is reported; the finger's travel in this last
                    // event is not added.
                    listener.onFinishedMoving(anchorX, anchorY, placemarkId);
                }
                break;
            default:
                return false;
        }
        // This event's raw position becomes the reference for the next move's delta.
        PlacemarkMove.setPosX(move, event.getRawX());
        PlacemarkMove.setPosY(move, event.getRawY());
        return true;
    }
}
