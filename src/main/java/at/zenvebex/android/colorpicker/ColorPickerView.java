/*
 * Draws a saturation/value square to the left of a vertical hue bar and keeps the chosen colour as
 * one HSV triple. onSizeChanged lays out both rectangles from the view size and padding. onDraw
 * paints them from hsv, with markers at the current values, and onTouchEvent writes the touched
 * position back into hsv. Every change goes through hsv and getColor rebuilds an opaque colour
 * from it, so any alpha of a colour passed to setColor is lost.
 */
package at.zenvebex.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Free colour picker: a saturation/value square beside a hue bar. Touching either picks an opaque
 * colour and tells the listener.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private final float density;
	/**
	 * Hue in degrees from 0 to 360, saturation and value from 0 to 1; this is the view's only
	 * colour state.
	 */
	private final float[] hsv = new float[] { 0f, 0f, 0f };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Both rectangles stay empty until onSizeChanged runs.
	 */
	private RectF squareRect = new RectF();
	private RectF hueRect = new RectF();
	private OnColorChangedListener listener;

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = context.getResources().getDisplayMetrics().density;
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2 * density);
		markerPaint.setColor(Color.WHITE);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the colour shown; the listener hears of it only when callback is true.
	 */
	public void setColor(int color, boolean callback) {
		// Overwrites all three components in place; the view shows the new colour only after the
		// invalidate below.
		Color.colorToHSV(color, hsv);
		invalidate();
		if (callback && listener != null) {
			listener.onColorChanged(getColor());
		}
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Worked: width 300 px, density 2 and no padding give a hue bar from 240 to 300 and a
		// square from 0 to 220, leaving a 20 px gap.
		float hueWidth = 30 * density;
		float spacing = 10 * density;
		float right = w - getPaddingRight();
		float bottom = h - getPaddingBottom();
		hueRect = new RectF(right - hueWidth, getPaddingTop(), right, bottom);
		squareRect = new RectF(getPaddingLeft(), getPaddingTop(), hueRect.left - spacing, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips drawing before the first layout, while both rectangles are still empty.
		if (squareRect.width() <= 0 || squareRect.height() <= 0) {
			return;
		}
		int hueColor = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
		// Multiplies a vertical white-to-black gradient by a horizontal white-to-hue one: the top
		// left is white, the top right is the pure hue and the whole bottom edge is black.
		Shader value = new LinearGradient(squareRect.left, squareRect.top, squareRect.left, squareRect.bottom,
				Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		Shader saturation = new LinearGradient(squareRect.left, squareRect.top, squareRect.right, squareRect.top,
				Color.WHITE, hueColor, Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(squareRect, paint);

		// Seven stops from hue 360 down to 0 in 60-degree steps, so the bar runs from red at the
		// top through magenta, blue, cyan, green and yellow back to red at the bottom.
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { 360f - i * 60f, 1f, 1f });
		}
		paint.setShader(new LinearGradient(hueRect.left, hueRect.top, hueRect.left, hueRect.bottom,
				hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, paint);
		paint.setShader(null);

		// The markers use the same mapping as the touch code: saturation grows to the right, value
		// falls downwards and hue falls from top to bottom, so a touch lands where its marker is
		// drawn.
		float x = squareRect.left + hsv[1] * squareRect.width();
		float y = squareRect.top + (1f - hsv[2]) * squareRect.height();
		canvas.drawCircle(x, y, 5 * density, markerPaint);
		float hueY = hueRect.top + (1f - hsv[0] / 360f) * hueRect.height();
		canvas.drawRect(hueRect.left, hueY - density, hueRect.right, hueY + density, markerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();
		// Anything within 5 dp left of the hue bar, which is the right half of the 10 dp gap,
		// counts as the bar; the rest of the view sets saturation and value.
		if (x >= hueRect.left - 5 * density) {
			// Example: a touch a quarter of the way down the bar gives 360 × 0.75 = 270.
			hsv[0] = 360f * (1f - clamp((y - hueRect.top) / hueRect.height()));
		} else {
			// clamp keeps a drag past an edge at that edge's value instead of leaving the 0 to 1
			// range.
			hsv[1] = clamp((x - squareRect.left) / squareRect.width());
			hsv[2] = 1f - clamp((y - squareRect.top) / squareRect.height());
		}
		invalidate();
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
		// Consuming down and move events keeps the following move events coming to this view.
		return true;
	}

	private static float clamp(float value) {
		return Math.max(0f, Math.min(1f, value));
	}
}
