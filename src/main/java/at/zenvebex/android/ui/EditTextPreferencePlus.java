/*
 * Text-entry preference whose list row shows its title and summary in the Roboto-Light asset font.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class EditTextPreferencePlus extends EditTextPreference {
    public EditTextPreferencePlus(Context context) {
        super(context);
    }

    public EditTextPreferencePlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextPreferencePlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The row built by the superclass must contain both the title and summary ids, because
        // each lookup is cast and used without a null check.
        View view = super.onCreateView(parent);

        // Change font to Roboto-Light for title view
        Typeface typeface = null;
        // A missing or unreadable asset is swallowed here, which leaves typeface null, and that
        // null is then passed to both text views.
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(),  "Roboto-Light.ttf");
        } catch (Exception ignored) {
        }
        ((TextView) view.findViewById(android.R.id.title)).setTypeface(typeface);
        ((TextView) view.findViewById(android.R.id.summary)).setTypeface(typeface);
        return view;
    }
}
