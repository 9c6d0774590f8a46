package at.zenvebex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.zenvebex.mapin.R;

/**
 * Preference row showing a color swatch beside its title, built from its own layout.
 */
public class PreferenceColor extends Preference {
    private final Context context;
    private View    swatchView;
    private int     color = 0;
    public PreferenceColor(Context context) {
        super(context);
        this.context = context;
    }

    public PreferenceColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass view is created but not used; the row comes from preference_layout_color.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get our actual view
        View view = inflater.inflate(R.layout.preference_layout_color, null);
        if (view != null) {
            // Get background swatch view
            swatchView = view.findViewById(R.id.pref_color_value);
            // If we have a color, set the background color
            if (color != 0) {
                // Color 0 counts as unset, so a color value of 0 is never applied when the view is
                // built.
                swatchView.setBackgroundColor(color);
            }
            // Change font to Roboto-Light for title view
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(getContext().getAssets(),  "Roboto-Light.ttf");
            } catch (Exception ignored) {
            }
            ((TextView) view.findViewById(android.R.id.title)).setTypeface(typeface);
        }

        return view;
    }

    /**
     * Stores the color so a view built later applies it; swatchView is the most recently built
     * view and is updated at once.
     */
    public void setColor(int col) {
        // Store the color in our object for the inflation handler
        color = col;
        // Set background color if we already have our swatch
        if (swatchView != null) {
            swatchView.setBackgroundColor(col);
        }
    }
}
