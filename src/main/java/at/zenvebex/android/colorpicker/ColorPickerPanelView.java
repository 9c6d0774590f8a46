package at.zenvebex.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A simple View providing a render a color with a border.
 */
public class ColorPickerPanelView extends View {

	private RectF borderRect;
	private float density = 1.0f;
	private RectF innerRect;
	
	private int borderColor = 0xff6E6E6E;
	private int color = 0xff000000;
	private Paint borderPaint = new Paint();
	private Paint colorPaint = new Paint();
	
	/**
	 * Constructor.
	 * @param context the context.
	 */
	public ColorPickerPanelView(Context context) {
		this(context, null);
	}
	
	/**
	 * Constructor.
	 * @param context the context.
	 * @param attrs the attributes of the XML tag that is inflating the view.
	 */
	public ColorPickerPanelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Constructor.
	 * @param context the context.
	 * @param attrs the attributes of the XML tag that is inflating the view.
	 * @param defStyle the default style to apply to this view. If 0, no style will be applied (beyond what is included in the theme). 
	 */
	public ColorPickerPanelView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    density = getContext().getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Set the color to render. 
	 * @param color the color in ARGB format.
	 */
	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	/**
	 * @return The color this view is rendering.
	 */
	public int getColor() {
		return this.color;
	}
	
	/**
	 * Set the color of the border of the square.
	 * @param color the color in ARGB format.
	 */
	public void setBorderColor(int color){
		this.borderColor = color;
		invalidate();
	}
	
	/**
	 * @return The color this view is using to render the border of the square.
	 */
	public int getBorderColor() {
		return this.borderColor;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// borderRect and innerRect are created only in onSizeChanged, so drawing relies on a size
		// having been assigned first.
		RectF rect = this.innerRect; 
		
		this.borderPaint.setColor(this.borderColor);
		// Drawn before the color fill. The fill then covers all but a 1 px frame, so reversing the
		// order hides the border.
		canvas.drawRect(this.borderRect, this.borderPaint);

		this.colorPaint.setColor(this.color);
		canvas.drawRect(rect, this.colorPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // Takes the spec sizes whatever the mode is, so an UNSPECIFIED spec can yield a zero size.
	    setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);	
		this.borderRect = new RectF();
		this.borderRect.left = this.getPaddingLeft();
		this.borderRect.right = w - this.getPaddingRight();
		this.borderRect.top = this.getPaddingTop();
		this.borderRect.bottom = h - this.getPaddingBottom();
		// Inset 1 raw pixel on each side, not scaled by density. Example: w=100 with no padding
		// gives a border of 0..100 and an inner rect of 1..99.
		this.innerRect = new RectF(this.borderRect.left + 1, 
				this.borderRect.top + 1, 
				this.borderRect.right - 1, 
				this.borderRect.bottom - 1);
	}
}
