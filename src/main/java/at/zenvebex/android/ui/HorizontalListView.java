/*
 * Creates one child per adapter item during layout, placing them left to right at their measured
 * widths and at full height, and scrolls the strip through the view's own scroll offset rather
 * than moving children. A data change or reset only sets dataChanged and asks for layout; onLayout
 * then drops all children and asks the adapter for every item again, with no recycling. A
 * GestureDetector turns drags into scrollTo calls and taps into positions found by hit-testing
 * children against the offset.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Row of adapter views side by side, scrolled sideways by dragging. A tap and a long press go to
 * the AdapterView item listeners; the scroll listener hears of each scroll (its list view
 * argument is null).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private AbsListView.OnScrollListener scrollListener;
    /**
     * Starts true so the first layout creates the children; any change sets it true again and
     * onLayout clears it.
     */
    private boolean dataChanged = true;
    /**
     * Set by lastItemFocus and consumed by the next onLayout, since the content width is only
     * known after layout.
     */
    private boolean scrollToEnd = false;
    private int contentWidth = 0;
    private final GestureDetector gestureDetector;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is needed, or the view would get no later events of the
                // gesture for scrolls and taps.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Stops the parent from intercepting the rest of this gesture once a drag is seen.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is positive when the finger moves left, so adding it moves the content
                // along with the finger.
                scrollTo(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int position = positionAt(e);
                if (position >= 0) {
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int position = positionAt(e);
                if (position >= 0 && getOnItemLongClickListener() != null) {
                    getOnItemLongClickListener().onItemLongClick(HorizontalListView.this,
                            getChildAt(position), position, adapter.getItemId(position));
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        reset();
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        if (position >= 0 && position < getChildCount()) {
            // Brings the child's left edge to the view's left, clamped by scrollTo; a position
            // without a child yet is ignored.
            scrollTo(getChildAt(position).getLeft());
        }
    }

    /**
     * Rebuilds the item views and goes back to the first item.
     */
    public void reset() {
        dataChanged = true;
        // Calls the base method directly, so the scroll listener is not told of this jump.
        super.scrollTo(0, 0);
        requestLayout();
    }

    /**
     * Scrolls to the last item once the list has been laid out.
     */
    public void lastItemFocus() {
        scrollToEnd = true;
        requestLayout();
    }

    /**
     * Scrolls to x pixels from the start, kept within the items.
     */
    public void scrollTo(int x) {
        // Example: five children of 200 px in a 600 px view give contentWidth 1000 and max 400, so
        // scrollTo(450) stops at 400 and scrollTo(-10) at 0.
        int max = Math.max(0, contentWidth - getWidth());
        super.scrollTo(Math.max(0, Math.min(x, max)), 0);
        if (scrollListener != null) {
            int first = -1;
            int visible = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getRight() > getScrollX() && child.getLeft() < getScrollX() + getWidth()) {
                    if (first < 0) {
                        first = i;
                    }
                    visible++;
                }
            }
            // first is -1 when no child is visible and is then reported as 0.
            scrollListener.onScroll(null, Math.max(first, 0), visible, getChildCount());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (dataChanged) {
            removeAllViewsInLayout();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    View child = adapter.getView(i, null, this);
                    LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    }
                    addViewInLayout(child, -1, params, true);
                }
            }
            dataChanged = false;
        }
        int height = bottom - top;
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getLayoutParams().width;
            // A fixed width is used exactly; wrap or match width lets the child size itself up to
            // the view's width.
            child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                            : MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
        // Passing contentWidth lets the clamp land on the last possible offset; otherwise the
        // current offset is clamped again in case the content shrank.
        scrollTo(scrollToEnd ? contentWidth : getScrollX());
        scrollToEnd = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private int positionAt(MotionEvent e) {
        // Touch x is in view coordinates while children sit in content coordinates, so the scroll
        // offset is added.
        int x = (int) e.getX() + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight()) {
                return i;
            }
        }
        return -1;
    }
}
