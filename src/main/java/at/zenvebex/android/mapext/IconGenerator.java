/*
 * Renders text into a bitmap through one reused TextView. makeIcon sets the text, measures the
 * view and lays it out at its natural size, then draws it onto a new ARGB_8888 bitmap.
 */
package at.zenvebex.android.mapext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Draws a text label into a bitmap, used as a marker icon, in the given text appearance.
 */
public class IconGenerator {

	private final TextView textView;

	public IconGenerator(Context context, int textAppearance) {
		textView = new TextView(context);
		textView.setTextAppearance(context, textAppearance);
		// A laid-out TextView reads its layout params when its text changes.
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public Bitmap makeIcon(CharSequence text) {
		textView.setText(text);
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(unspecified, unspecified);
		// createBitmap rejects a zero width or height, so even empty text gets a 1 × 1 bitmap.
		int width = Math.max(1, textView.getMeasuredWidth());
		int height = Math.max(1, textView.getMeasuredHeight());
		// The view has no parent, so it must be measured and laid out here by hand before it can
		// draw.
		textView.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		textView.draw(new Canvas(bitmap));
		return bitmap;
	}
}
