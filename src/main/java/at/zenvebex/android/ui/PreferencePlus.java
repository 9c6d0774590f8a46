/*
 * Plain preference whose row shows its title and summary in the Roboto-Light asset font.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class PreferencePlus extends Preference {
    public PreferencePlus(Context context) {
        super(context);
    }

    public PreferencePlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass layout must hold both the title and summary ids, because each lookup is
        // cast and used unchecked. A font that fails to load leaves null to be passed to
        // setTypeface.
        View view = super.onCreateView(parent);

        // Change font to Roboto-Light for title view
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(),  "Roboto-Light.ttf");
        } catch (Exception ignored) {
        }
        ((TextView) view.findViewById(android.R.id.title)).setTypeface(typeface);
        ((TextView) view.findViewById(android.R.id.summary)).setTypeface(typeface);
        return view;
    }
}
