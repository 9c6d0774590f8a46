/*
 * Double-tap half of the search box's gesture handling, paired with GestureListener. Focus is
 * requested first so the selection shows in a focused box.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.AutoCompleteTextViewPlus;

/**
 * A double tap on the map's search box selects its whole text, ready to be typed over.
 */
public class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

    private final CoreMapActivity activity;
    private final AutoCompleteTextViewPlus searchView;

    public DoubleTapListener(CoreMapActivity activity, AutoCompleteTextViewPlus searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        searchView.requestFocus();
        searchView.selectAll();
        // True consumes the double tap; the other two callbacks return false and let those events
        // pass.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
