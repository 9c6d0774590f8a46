// Replacement for the maker's SVG wrapper (not served): reads the picture with com.caverock.androidsvg and renders it to a bitmap, tinted with the replace color when one is given.
package at.zenvebex.androidsvg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import java.io.InputStream;

public class SVG {

	/** Size in px of a picture that gives neither a size nor a view box. */
	private static final int DEFAULT_SIZE = 24;

	private final com.caverock.androidsvg.SVG svg;
	private final Integer replaceColor;

	private SVG(com.caverock.androidsvg.SVG svg, Integer replaceColor) {
		this.svg = svg;
		this.replaceColor = replaceColor;
	}

	/** A document in which no svg root element was read is a parse failure too. */
	private static SVG wrap(com.caverock.androidsvg.SVG svg, Integer replaceColor) throws SVGParseException {
		try {
			svg.getDocumentViewBox();
		} catch (IllegalArgumentException e) {
			throw new SVGParseException(e);
		}
		return new SVG(svg, replaceColor);
	}

	public static SVG getFromResource(Resources resources, int resourceId, Integer replaceColor) throws SVGParseException {
		try {
			return wrap(com.caverock.androidsvg.SVG.getFromResource(resources, resourceId), replaceColor);
		} catch (com.caverock.androidsvg.SVGParseException e) {
			throw new SVGParseException(e);
		}
	}

	public static SVG getFromResource(Context context, int resourceId, Integer replaceColor) throws SVGParseException {
		return getFromResource(context.getResources(), resourceId, replaceColor);
	}

	public static SVG getFromInputStream(InputStream is, Integer replaceColor) throws SVGParseException {
		try {
			return wrap(com.caverock.androidsvg.SVG.getFromInputStream(is), replaceColor);
		} catch (com.caverock.androidsvg.SVGParseException e) {
			throw new SVGParseException(e);
		}
	}

	/**
	 * Renders at the picture's own size (or its view box) in display pixels. With a replace color,
	 * every drawn pixel takes that color and keeps its own opacity.
	 */
	public Bitmap renderBitmap() {
		float width = svg.getDocumentWidth();
		float height = svg.getDocumentHeight();
		RectF viewBox = svg.getDocumentViewBox();
		if ((width <= 0 || height <= 0) && viewBox != null) {
			width = viewBox.width();
			height = viewBox.height();
		}
		if (width <= 0 || height <= 0) {
			width = DEFAULT_SIZE;
			height = DEFAULT_SIZE;
		}
		float density = Resources.getSystem().getDisplayMetrics().density;
		int w = Math.max(1, Math.round(width * density));
		int h = Math.max(1, Math.round(height * density));

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, w, h));

		if (replaceColor != null) {
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			int rgb = replaceColor & 0x00FFFFFF;
			int colorAlpha = Color.alpha(replaceColor);
			for (int i = 0; i < pixels.length; i++) {
				int alpha = Color.alpha(pixels[i]) * colorAlpha / 255;
				pixels[i] = alpha == 0 ? 0 : (alpha << 24) | rgb;
			}
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		}
		return bitmap;
	}
}
