package com.alnoto.aroeffis.view.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** Custom vertical seek bar */
public class VerticalSeekBar extends SeekBar {

    /**
     * Default constructor
     *
     * @param context the current application context
     * @param attrs set of attributes
     */
	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by 270° and shifting by the height draws the horizontal bar bottom-to-top.
		// Swapping the sizes makes the track follow the view height.
		c.rotate(270);
		c.translate(-getHeight(), 0);

		onSizeChanged(getHeight(), getWidth(), 0, 0);

		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Log.d("VerticalSeekBar", "onTouchEvent - height: " + getHeight() + ", Y: " + event.getY());

		// Y is inverted, so the top gives max and the bottom gives 0. With max 800, height 400 and
		// y 100, the progress is 600; setProgress clamps touches outside the bar.
		int newProgress = getMax() - (int) (getMax() * event.getY() / getHeight());

		// tell the seek bar to set the progress accordingly
		setProgress(newProgress);
		Log.d("VerticalSeekBar", "Progress changed: " + getProgress());

		return true;
	}
}
