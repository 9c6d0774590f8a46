// Replacement for the 2.x SlidingUpPanelLayout calls (only 3.x is served): first child is the main content, second the panel, shown at the bottom as hidden, collapsed, anchored or expanded.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		/** slideOffset: 0 collapsed, 1 expanded, in between anchored. */
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	private static final int COLLAPSED = 0;
	private static final int ANCHORED = 1;
	private static final int EXPANDED = 2;

	/** Share of the layout's height that an anchored panel shows once setAnchorPoint was called. */
	private static final float DEFAULT_ANCHOR_POINT = 0.3f;

	private int state = COLLAPSED;
	private float anchorPoint = 1.0f;
	private final int panelHeight;
	private Drawable shadowDrawable;
	private final int shadowHeight;
	private PanelSlideListener panelSlideListener;

	private final int touchSlop;
	private float downY;
	private boolean dragging;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		panelHeight = (int) (68 * density);
		shadowHeight = (int) (4 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	private View getPanel() {
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	public void setShadowDrawable(Drawable drawable) {
		shadowDrawable = drawable;
		invalidate();
	}

	/**
	 * This stub takes no argument and always sets 0.3, while the library's setAnchorPoint takes
	 * the anchor as a float; until it is called, 1.0 means no anchored state.
	 */
	public void setAnchorPoint() {
		anchorPoint = DEFAULT_ANCHOR_POINT;
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		panelSlideListener = listener;
	}

	public boolean isPaneVisible() {
		View panel = getPanel();
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	public boolean isExpanded() {
		return isPaneVisible() && state == EXPANDED;
	}

	public boolean isAnchored() {
		return isPaneVisible() && state == ANCHORED;
	}

	public void hidePane() {
		View panel = getPanel();
		if (panel == null || panel.getVisibility() == View.GONE) {
			return;
		}
		panel.setVisibility(View.GONE);
		requestLayout();
		if (panelSlideListener != null) {
			panelSlideListener.onPanelHidden(panel);
		}
	}

	/** Collapses the panel; a hidden panel is shown collapsed. */
	public void collapsePane() {
		setState(COLLAPSED);
	}

	public void expandPane() {
		setState(EXPANDED);
	}

	private void setState(int newState) {
		View panel = getPanel();
		if (panel == null || (state == newState && panel.getVisibility() == View.VISIBLE)) {
			return;
		}
		state = newState;
		panel.setVisibility(View.VISIBLE);
		requestLayout();
		if (panelSlideListener == null) {
			return;
		}
		// This is called once per state change, with the offset of the new state, whereas the
		// library calls it over and over as the panel moves.
		panelSlideListener.onPanelSlide(panel, getSlideOffset());
		if (state == COLLAPSED) {
			panelSlideListener.onPanelCollapsed(panel);
		} else if (state == ANCHORED) {
			panelSlideListener.onPanelAnchored(panel);
		} else {
			panelSlideListener.onPanelExpanded(panel);
		}
	}

	/** Height of the panel's part that shows in the current state. */
	private int getVisiblePanelHeight(int height) {
		if (state == EXPANDED) {
			return height;
		}
		if (state == ANCHORED) {
			return Math.max(panelHeight, (int) (height * anchorPoint));
		}
		return Math.min(panelHeight, height);
	}

	private float getSlideOffset() {
		int height = getHeight();
		if (height <= panelHeight) {
			return state == COLLAPSED ? 0f : 1f;
		}
		return (float) (getVisiblePanelHeight(height) - panelHeight) / (height - panelHeight);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Both children take the whole size; the panel is moved down so only its top part shows.
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.measure(childWidth, childHeight);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			int top = i == 1 ? height - getVisiblePanelHeight(height) : 0;
			child.layout(0, top, width, top + child.getMeasuredHeight());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		View panel = getPanel();
		if (shadowDrawable != null && isPaneVisible()) {
			shadowDrawable.setBounds(0, panel.getTop() - shadowHeight, getWidth(), panel.getTop());
			shadowDrawable.draw(canvas);
		}
	}

	/**
	 * A vertical swipe on the panel moves it one state up (collapsed, anchored, expanded) or down.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View panel = getPanel();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			dragging = false;
			downY = isPaneVisible() && ev.getY() >= panel.getTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			return onInterceptTouchEvent(ev) || downY >= 0;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			onInterceptTouchEvent(ev);
		} else if (action == MotionEvent.ACTION_UP && downY >= 0 && Math.abs(ev.getY() - downY) > touchSlop) {
			// A swipe moves the panel one state only when the finger is lifted, and it jumps there
			// at the next layout; in the library the panel follows the finger and slides into
			// place.
			boolean up = ev.getY() < downY;
			boolean hasAnchor = anchorPoint < 1.0f;
			if (up) {
				setState(state == COLLAPSED && hasAnchor ? ANCHORED : EXPANDED);
			} else {
				setState(state == EXPANDED && hasAnchor ? ANCHORED : COLLAPSED);
			}
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			dragging = false;
			downY = -1;
		}
		return true;
	}
}
