/*
 * Preference row that previews a pin icon, built from a stored icon name and the default pin color
 * read from shared preferences. onCreateView inflates its own icon layout in place of the
 * superclass row and draws the current icon. setIcon stores a new name and, once the view exists,
 * redraws it at once. The color is read again on every draw, so a changed color preference shows
 * on the next view creation or setIcon call.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.utils.Utils;
import at.zenvebex.mapin.R;

public class PreferencePinIcon extends Preference {
    private final Context context;
    private       String  iconName;
    private       ImageView iconView;
    private       Bitmap    iconBitmap;
    private       SharedPreferences preferences;
    public PreferencePinIcon(Context context) {
        super(context);
        this.context = context;
        // Until setIcon is called, the icon name is the marker_custom string resource.
        this.iconName = context.getString(R.string.marker_custom);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public PreferencePinIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.iconName = context.getString(R.string.marker_custom);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The superclass row is built but discarded; the returned view comes from
        // preference_layout_icon instead.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Get our actual view
        View view = inflater.inflate(R.layout.preference_layout_icon, null);
        if (view != null) {
            // Get icon view
            iconView = (ImageView) view.findViewById(R.id.pref_icon);
            // We have a marker color set and an icon loaded
            int color = preferences.getInt("pref_default_pin_color",
                                           ContextCompat
                                                .getColor(context, R.color.default_pin_color));
            iconBitmap = Utils.getIconBitmap(context,
                                             color,
                                             iconName);
            // The bitmap is kept so that setIcon can recycle it once it has been replaced.
            iconView.setImageBitmap(iconBitmap);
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

    public void setIcon(String icon) {
        // Store the icon name in our object for the inflation handler
        iconName = icon;
        // Update the icon if we already have our icon view
        if (iconView != null) {
            // We have a marker color and an icon loaded
            int color = preferences.getInt("pref_default_pin_color",
                                           ContextCompat
                                                .getColor(context, R.color.default_pin_color));
            Bitmap newBitmap = Utils.getIconBitmap(context,
                                             color,
                                             iconName);
            // The new bitmap is set on the view before the old one is recycled, so the view never
            // holds a recycled bitmap. The null and isRecycled checks skip a bitmap that is
            // missing or already recycled.
            iconView.setImageBitmap(newBitmap);
            if(iconBitmap != null && !iconBitmap.isRecycled()) {
                iconBitmap.recycle();
            }
            iconBitmap = newBitmap;
        }
    }
}
