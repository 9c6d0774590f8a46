package at.zenvebex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import at.zenvebex.mapin.R;

/**
 * Auto-complete text view whose typeface is loaded from the asset file named by the TextViewPlus
 * font attribute.
 */
public class AutoCompleteTextViewPlus extends AutoCompleteTextView {
    /**
     * No attributes, so no font name; the default typeface stays.
     */
    public AutoCompleteTextViewPlus(Context context) {
        super(context);
    }

    public AutoCompleteTextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public AutoCompleteTextViewPlus(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs){
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String fontName = attrArray.getString(R.styleable.TextViewPlus_font);
        Typeface typeface;
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (Exception e) {
            attrArray.recycle();
            return;
        }
        setTypeface(typeface);
        attrArray.recycle();
    }
}
