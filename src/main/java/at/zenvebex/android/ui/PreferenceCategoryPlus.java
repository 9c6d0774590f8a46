/*
 * Preference category header drawn with the Roboto-Bold asset font and the grayed_out_text color
 * resource.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.zenvebex.mapin.R;

class PreferenceCategoryPlus extends PreferenceCategory {
    public PreferenceCategoryPlus(Context context) {
        super(context);
    }

    public PreferenceCategoryPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);

        // Change font to Roboto-Bold for title view
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(),  "Roboto-Bold.ttf");
        } catch (Exception ignored) {
        }
        // The default category layout must supply the title id, because the result is used
        // unchecked. If the font asset fails to load, null is passed to setTypeface and the color
        // is still applied.
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setTypeface(typeface);
        titleView.setTextColor(getContext().getResources().getColor(R.color.grayed_out_text));
        return view;
    }
}
