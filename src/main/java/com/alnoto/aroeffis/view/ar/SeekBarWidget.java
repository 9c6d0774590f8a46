package com.alnoto.aroeffis.view.ar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Custom widget for the elevation seek bar */
public class SeekBarWidget extends LinearLayout {
	/** The vertical seek bar */
	private VerticalSeekBar seekBar;

	/** Text view showing the seek bar value */
	private TextView valueText;

    /**
     * Default constructor
     *
     * @param context the current application context
     * @param attrs set of attributes
     */
	public SeekBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The value label is added before the bar, so it comes first in the layout.
		this.valueText = new TextView(context);
		this.valueText.setGravity(Gravity.CENTER);
		this.valueText.setTextColor(Color.WHITE);

		ViewGroup.LayoutParams textParams =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

		this.valueText.setLayoutParams(textParams);
		this.addView(valueText);

		// The widget's XML attributes are passed on, so they also configure the inner bar.
		this.seekBar = new VerticalSeekBar(context, attrs);

		ViewGroup.LayoutParams barParams =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

		// The bar is sized to match the parent and fills the space the layout gives it.
		seekBar.setLayoutParams(barParams);
		this.addView(seekBar);
	}

	/**
	 * Getter for the elevation text view
	 * @return the elevation text view
	 */
	public TextView getSeekBarValue() {
		return valueText;
	}

	/**
	 * Getter for the elevation seek bar
	 * @return the elevation seek bar
	 */
	public VerticalSeekBar getVerticalSeekBar() {
		return seekBar;
	}
}
