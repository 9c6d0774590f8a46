// Replacement for the SlidingMenu library (not served): a menu panel laid over the activity's content, opened by a swipe from the margin or showMenu/toggle, closed by a tap beside it or showContent.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;

	public static final int SLIDING_CONTENT = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int shadowWidth;
	private int shadowDrawableRes;
	private int behindOffset;
	private float fadeDegree;
	private boolean fadeEnabled;

	private View menu;
	private boolean menuShowing;
	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnClosedListener closedListener;

	// Swipe from the margin: x of the touch down, or -1 when the touch did not start there.
	private float swipeStartX = -1;
	private final int touchSlop;
	private final int marginWidth;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		marginWidth = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setMode(int mode) {
		this.mode = mode;
		updateMenuLayout();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	/**
	 * Shadow and fade settings are only stored; unlike the library, nothing here draws a shadow or
	 * a fade.
	 */
	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadowDrawableRes = resId;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		updateMenuLayout();
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	public void setFadeEnabled(boolean fadeEnabled) {
		this.fadeEnabled = fadeEnabled;
	}

	/**
	 * Moves the views of the activity's content frame into this menu and puts the menu in their
	 * place, so the menu can lie over them.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored; for SLIDING_WINDOW the library wraps the decor view's child
		// instead of the content frame.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (contentParent.getChildCount() > 0) {
			View child = contentParent.getChildAt(0);
			contentParent.removeViewAt(0);
			addView(child);
		}
		contentParent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutResId) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
		menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		addView(menu);
		updateMenuLayout();
	}

	private void updateMenuLayout() {
		if (menu == null) {
			return;
		}
		// The menu fills the frame on the side of its mode, less the behind offset on the other side.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (mode == RIGHT) {
			params.leftMargin = behindOffset;
		} else {
			params.rightMargin = behindOffset;
		}
		menu.setLayoutParams(params);
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu() {
		showMenu(true);
	}

	/**
	 * animate is ignored: the menu appears at once and both listeners run before return, where the
	 * library slides it in with an animation.
	 */
	public void showMenu(boolean animate) {
		if (menuShowing || menu == null) {
			return;
		}
		if (openListener != null) {
			openListener.onOpen();
		}
		menuShowing = true;
		menu.setVisibility(View.VISIBLE);
		menu.bringToFront();
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	public void showContent() {
		showContent(true);
	}

	/**
	 * animate is ignored: the menu hides at once and onClosed runs before return, not after a
	 * closing slide as in the library.
	 */
	public void showContent(boolean animate) {
		if (!menuShowing) {
			return;
		}
		menuShowing = false;
		menu.setVisibility(View.GONE);
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	/**
	 * While the menu shows, a touch beside it closes it. While it is closed, a swipe that starts in
	 * the margin on the menu's side and moves inwards opens it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (menu == null) {
			return super.dispatchTouchEvent(ev);
		}
		if (menuShowing) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				Rect bounds = new Rect();
				menu.getHitRect(bounds);
				if (!bounds.contains((int) ev.getX(), (int) ev.getY())) {
					showContent(true);
					return true;
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other touch modes turn swipe opening off here; the library's fullscreen mode opens on a
		// swipe anywhere.
		if (touchModeAbove == TOUCHMODE_MARGIN) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				boolean inMargin = mode == RIGHT ? ev.getX() >= getWidth() - marginWidth : ev.getX() <= marginWidth;
				swipeStartX = inMargin ? ev.getX() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (swipeStartX >= 0) {
					float inwards = mode == RIGHT ? swipeStartX - ev.getX() : ev.getX() - swipeStartX;
					if (inwards > touchSlop) {
						swipeStartX = -1;
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancel);
						cancel.recycle();
						showMenu(true);
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				swipeStartX = -1;
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
