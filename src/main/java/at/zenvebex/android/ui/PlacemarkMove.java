package at.zenvebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;

import unnamed.PlacemarkMoveTouchListener;

/**
 * Image view used to drag an existing placemark. PlacemarkMoveTouchListener drives it through the
 * static accessors, which expose position, drag state, placemark id and the previous map marker.
 */
public class PlacemarkMove extends ImageView {
    /**
     * Half the view width, recomputed on each show and updatePosition to centre the view on x: a
     * 64 px wide view gives 32, so show(200, 150) puts the left edge at 168 and the top at 150.
     * Before layout getWidth() is 0, giving 0.
     */
    private float halfWidth;
    private PlacemarkMove.OnPlacemarkMoveListener listener;
    private boolean moving;
    private float x;
    /**
     * Positions stored by the touch listener; show and updatePosition leave them unchanged.
     */
    private float y;
    // ID of the moved placemark
    private long placemarkId;
    // Point to old marker on the map, gets set when we start moving
    private Marker oldMarker;

    // Accessors used by the touch listener
    public static float setPosX(PlacemarkMove move, float x) {
        // The setters return the value they store.
        move.x = x;
        return x;
    }

    public static OnPlacemarkMoveListener getListener(PlacemarkMove move) {
        return move.listener;
    }

    public static void moveMarker(PlacemarkMove move, float x, float y) {
        move.moveTo(x, y);
    }

    public static boolean setMoving(PlacemarkMove move, boolean moving) {
        move.moving = moving;
        return moving;
    }

    public static float setPosY(PlacemarkMove move, float y) {
        move.y = y;
        return y;
    }

    public static long placemarkIdOf(PlacemarkMove move) {
        return move.placemarkId;
    }

    public static float getPosX(PlacemarkMove move) {
        return move.x;
    }

    public static float getPosY(PlacemarkMove move) {
        return move.y;
    }

    public static float getHalfWidth(PlacemarkMove move) {
        return move.halfWidth;
    }

    public static Marker oldMarkerOf(PlacemarkMove move) {
        return move.oldMarker;
    }

    public static boolean isMoving(PlacemarkMove move) {
        return move.moving;
    }

    public PlacemarkMove(Context context) {
        super(context);
        setupTouchListener();
    }

    public PlacemarkMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTouchListener();
    }

    public PlacemarkMove(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupTouchListener();
    }

    public void setOldMarker(Marker oldMarker) {
        this.oldMarker = oldMarker;
    }

    public void setPlacemarkId(long placemarkId) {
        this.placemarkId = placemarkId;
    }

    /**
     * Null until setOldMarker is called, and again after hide().
     */
    public Marker getOldMarker() {
        return oldMarker;
    }

    /**
     * 0 until setPlacemarkId is called; hide() resets it to -1.
     */
    public long getPlacemarkId() {
        return placemarkId;
    }

    /**
     * Set the OnPlacemarkMove handling listener
     *
     * @param l Listener
     */
    public void setOnPlacemarkMoveListener(OnPlacemarkMoveListener l) {
        this.listener = l;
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

        // Show the image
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
        // Only acts when not already INVISIBLE, so a second call leaves id and marker untouched; a
        // GONE view is also reset and switched to INVISIBLE.
        if(getVisibility() != INVISIBLE) {
            this.oldMarker = null;
            this.placemarkId = -1;
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Setup a touch listener for this draggable-icon
     */
    private void setupTouchListener() {
        // Installed from every constructor, so every instance responds to drags.
        setOnTouchListener(new PlacemarkMoveTouchListener(this));
    }

    /**
     * Move the draggable marker to a new position
     *
     * @param x New X position of the marker
     * @param y New Y position of the marker
     */
    private void moveTo(float x, float y) {
        // A zero-duration animation moves the view at once through its translation.
        animate().x(x).y(y).setDuration(0).start();
    }

    /**
     * Interface required in parent activity/view to handle move events
     */
    public interface OnPlacemarkMoveListener {

        /**
         * Start moving an existing placemark on the map
         *
         * @param placemarkId ID of the placemark
         */
        void onStartMove(long placemarkId);

        /**
         * We have moved to a new location on the screen
         *
         * @param newX      New X position after dragging
         * @param newY      New Y position after dragging
         * @param oldMarker Old marker item on the map
         * @param pinId     ID of the moved placemark
         */
        void onLocationChange(float newX, float newY, Marker oldMarker, long pinId);

        /**
         * Dragging has finished at a new location on the screen
         *
         * @param newX      New X position after dragging
         * @param newY      New Y position after dragging
         * @param pinId     ID of the moved placemark
         */
        void onFinishedMoving(float newX, float newY, long pinId);
    }
}
