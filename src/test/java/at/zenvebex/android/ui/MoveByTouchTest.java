/*
 * Sends made-up touch events through dispatchTouchEvent to the drag views, each laid out first at
 * a fixed size in a 500 by 500 parent. MarkerMove and PlacemarkMove must follow the finger and
 * report to their listeners in the order move, then end. TouchableWrapper must report a move only
 * when the finger actually moves after touching down.
 */
package at.zenvebex.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoveByTouchTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0 and the meta state is 0; the event is recycled after
        // dispatch to return it to the pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void layOut(View child) {
        FrameLayout parent = new FrameLayout(context);
        // A fixed 40 by 60 size gives the child a known width, which the reported positions below
        // depend on.
        parent.addView(child, new FrameLayout.LayoutParams(40, 60));
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
    }

    @Test
    public void draggedMarkerFollowsTheFingerAndReportsItsAnchor() {
        MarkerMove marker = new MarkerMove(context);
        layOut(marker);
        marker.show(100, 200);
        final List<String> calls = new ArrayList<String>();
        marker.setOnMarkerMoveListener(new MarkerMove.OnMarkerMoveListener() {
            @Override
            public void onLocationChange(float newX, float newY) {
                calls.add("move " + newX + "," + newY);
            }

            @Override
            public void onFinishedMoving(float newX, float newY) {
                calls.add("end " + newX + "," + newY);
            }
        });

        touch(marker, MotionEvent.ACTION_DOWN, 105, 210);
        // The finger moves by 30 right and 40 down.
        touch(marker, MotionEvent.ACTION_MOVE, 135, 250);
        touch(marker, MotionEvent.ACTION_UP, 135, 250);

        // The marker ends at 110, 240 and reports 130, 240, which is 20 pixels, half its 40-pixel
        // width, right of its left edge, at its top.
        assertEquals(110f, marker.getX(), 0.01f);
        assertEquals(240f, marker.getY(), 0.01f);
        // The single MOVE gives one location change and the UP one finish, both with the same
        // point.
        assertEquals("[move 130.0,240.0, end 130.0,240.0]", calls.toString());
        // After UP the static isMoving check for this marker is false.
        assertFalse(MarkerMove.isMoving(marker));
    }

    @Test
    public void draggedPlacemarkReportsItsIdFromStartToEnd() {
        PlacemarkMove move = new PlacemarkMove(context);
        layOut(move);
        // Id 7 is set before show and must come back in every callback.
        move.setPlacemarkId(7);
        move.show(50, 50);
        final List<String> calls = new ArrayList<String>();
        move.setOnPlacemarkMoveListener(new PlacemarkMove.OnPlacemarkMoveListener() {
            @Override
            public void onStartMove(long placemarkId) {
                calls.add("start " + placemarkId);
            }

            @Override
            public void onLocationChange(float newX, float newY, Marker oldMarker, long pinId) {
                calls.add("move " + pinId);
            }

            @Override
            public void onFinishedMoving(float newX, float newY, long pinId) {
                calls.add("end " + newX + "," + newY + " " + pinId);
            }
        });

        touch(move, MotionEvent.ACTION_DOWN, 60, 60);
        touch(move, MotionEvent.ACTION_MOVE, 70, 40);
        touch(move, MotionEvent.ACTION_UP, 70, 40);

        // The finger moves +10, -20, so the end point is the shown point 50, 50 shifted to 60, 30,
        // after one start and one move callback.
        assertEquals("[start 7, move 7, end 60.0,30.0 7]", calls.toString());
    }

    @Test
    public void onlyDraggingTheMapCountsAsMoveByTouch() {
        TouchableWrapper wrapper = new TouchableWrapper(context);
        final int[] moves = new int[1];
        wrapper.setOnMoveByTouchListener(new TouchableWrapper.MoveByTouchListener() {
            @Override
            public void onMoveByTouch() {
                moves[0]++;
            }
        });

        // A tap with no movement does not count as a move.
        touch(wrapper, MotionEvent.ACTION_DOWN, 10, 10);
        touch(wrapper, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(0, moves[0]);
        touch(wrapper, MotionEvent.ACTION_DOWN, 10, 10);
        // A 30-pixel move after a new down counts once, before any UP.
        touch(wrapper, MotionEvent.ACTION_MOVE, 40, 10);
        assertEquals(1, moves[0]);
    }
}
