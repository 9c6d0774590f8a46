// Replacement for the drag-and-drop list library (not served): a ListView whose rows are moved by dragging their handle; the adapter, then the listener, hear of each drag and drop.
package at.zenvebex.dragndroplist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class DragNDropListView extends ListView {

	public interface OnItemDragNDropListener {
		void onItemDrag(DragNDropListView parent, View view, int position, long id);

		void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition, long id);
	}

	private DragNDropAdapter dragNDropAdapter;
	private OnItemDragNDropListener dragNDropListener;

	// Position of the row being dragged, or INVALID_POSITION.
	private int dragPosition = INVALID_POSITION;
	private View dragView;
	private long dragId;

	public DragNDropListView(Context context) {
		super(context);
	}

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDragNDropAdapter(DragNDropAdapter adapter) {
		dragNDropAdapter = adapter;
		setAdapter(adapter);
	}

	public void setOnItemDragNDropListener(OnItemDragNDropListener listener) {
		dragNDropListener = listener;
	}

	/**
	 * Drags the row at startPosition and drops it at endPosition, as a finger on its handle
	 * would.
	 */
	public void dragItem(int startPosition, int endPosition) {
		startDrag(startPosition);
		drop(endPosition);
	}

	private void startDrag(int position) {
		dragPosition = position;
		dragView = getChildAt(position - getFirstVisiblePosition());
		dragId = dragNDropAdapter.getItemId(position);
		dragNDropAdapter.onItemDrag(this, dragView, position, dragId);
		if (dragNDropListener != null) {
			dragNDropListener.onItemDrag(this, dragView, position, dragId);
		}
	}

	private void drop(int endPosition) {
		int startPosition = dragPosition;
		dragPosition = INVALID_POSITION;
		endPosition = Math.max(0, Math.min(endPosition, dragNDropAdapter.getCount() - 1));
		dragNDropAdapter.onItemDrop(this, dragView, startPosition, endPosition, dragId);
		if (dragNDropListener != null) {
			dragNDropListener.onItemDrop(this, dragView, startPosition, endPosition, dragId);
		}
		dragView = null;
		// Rows are redrawn in the adapter's new order; its data is not reloaded.
		invalidateViews();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragNDropAdapter != null && isOnDragHandle(ev)) {
			startDrag(pointToPosition((int) ev.getX(), (int) ev.getY()));
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			drop(positionAt((int) ev.getY()));
		} else if (action == MotionEvent.ACTION_CANCEL) {
			drop(dragPosition);
		}
		return true;
	}

	private boolean isOnDragHandle(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position == INVALID_POSITION) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row == null ? null : row.findViewById(dragNDropAdapter.getDragHandler());
		if (handle == null) {
			return false;
		}
		Rect bounds = new Rect();
		handle.getDrawingRect(bounds);
		offsetDescendantRectToMyCoords(handle, bounds);
		return bounds.contains((int) ev.getX(), (int) ev.getY());
	}

	/** Row under y; above the first row gives the first, below the last gives the last. */
	private int positionAt(int y) {
		int position = pointToPosition(getWidth() / 2, y);
		if (position != INVALID_POSITION) {
			return position;
		}
		return y < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
	}
}
