package at.zenvebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.MarkerMoveTouchListener;

/**
 * Image view for a draggable marker. MarkerMoveTouchListener reads and writes its position, drag
 * state and listener through the static accessors below.
 */
public class MarkerMove extends ImageView {
    /**
     * Half the view width, recomputed on each show and updatePosition to centre the marker on x: a
     * 48 px wide view gives 24, so show(100, 200) puts the left edge at 76 and the top at 200.
     * Before layout getWidth() is 0, giving 0.
     */
    private float halfWidth;
    private OnMarkerMoveListener listener;
    private boolean moving;
    /**
     * Positions stored by the touch listener; show, updatePosition and moveTo never change them.
     */
    private float x;
    private float y;

    // Accessors used by the touch listener
    public static float getPosX(MarkerMove move) {
        return move.x;
    }

    /**
     * The setters return the value they store.
     */
    public static float setPosX(MarkerMove move, float x) {
        move.x = x;
        return x;
    }

    public static void moveMarker(MarkerMove move, float x, float y) {
        move.moveTo(x, y);
    }

    public static boolean setMoving(MarkerMove move, boolean moving) {
        move.moving = moving;
        return moving;
    }

    public static float getPosY(MarkerMove move) {
        return move.y;
    }

    public static float setPosY(MarkerMove move, float y) {
        move.y = y;
        return y;
    }

    public static OnMarkerMoveListener getListener(MarkerMove move) {
        return move.listener;
    }

    public static float getHalfWidth(MarkerMove move) {
        return move.halfWidth;
    }

    public static boolean isMoving(MarkerMove move) {
        return move.moving;
    }

    public MarkerMove(Context context) {
        super(context);
        setupTouchListener();
    }

    public MarkerMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public MarkerMove(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchListener();
    }

    /**
     * Set the OnMarkerMove handling listener
     *
     * @param l Listener
     */
    public void setOnMarkerMoveListener(OnMarkerMoveListener l) {
        listener = l;
    }

    /**
     * Figures out if the drag-able marker is being shown at a currently selected location
     *
     * @return true, if a drag-able marker is showing, else false
     */
    public boolean isShowing() {
        // If our image is visible, we can move it
        return (getVisibility() == VISIBLE);
    }

    /**
     * Show a draggable location marker at the given location
     *
     * @param x X position in ImageView to show the draggable marker at
     * @param y Y position in ImageView to show the draggable marker at
     */
    public void show(int x, int y) {
        // Prepare center location
        halfWidth = (float) ((float) getWidth() / 2.0);
        // Move the drawable to its new location
        moveTo(x - halfWidth, y);
        setVisibility(VISIBLE);
    }

    /**
     * Update the location of a shown marker to a new position
     *
     * @param x New X position of the marker
     * @param y New Y position of the marker
     */
    public void updatePosition(int x, int y) {
        // Prepare center location
        halfWidth = (float) ((float) getWidth() / 2.0);
        // Move the drawable to its new location
        moveTo(x - halfWidth, y);
    }

    /**
     * Hide the draggable marker
     */
    public void hide() {
        // INVISIBLE rather than GONE keeps the view laid out, so its width is still known at the
        // next show.
        setVisibility(INVISIBLE);
    }

    /**
     * Setup a touch listener for this draggable-icon
     */
    private void setupTouchListener() {
        // Installed from every constructor, so each instance is draggable however it is created.
        setOnTouchListener(new MarkerMoveTouchListener(this));
    }

    /**
     * Move the draggable marker to a new position
     *
     * @param x New X position of the marker
     * @param y New Y position of the marker
     */
    private void moveTo(float x, float y) {
        // A zero-duration animation moves the view at once by changing its translation.
        animate().x(x).y(y).setDuration(0).start();
    }

    /**
     * Interface required in parent activity/view to handle move events
     */
    public interface OnMarkerMoveListener {
        /**
         * We have moved to a new location on the screen
         *
         * @param newX New X position after dragging
         * @param newY New Y position after dragging
         */
        void onLocationChange(float newX, float newY);

        /**
         * Dragging has finished at a new location on the screen
         *
         * @param newX New X position after dragging
         * @param newY New Y position after dragging
         */
        void onFinishedMoving(float newX, float newY);
    }
}
