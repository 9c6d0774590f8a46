package at.zenvebex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

import at.zenvebex.mapin.R;

/**
 * Check box whose typeface is loaded from the asset file named by the TextViewPlus font attribute.
 */
public class CheckBoxPlus extends CheckBox {
    /**
     * No attributes, so no font name; the default typeface stays.
     */
    public CheckBoxPlus(Context context) {
        super(context);
    }

    public CheckBoxPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public CheckBoxPlus(Context context, AttributeSet attrs, int defStyle){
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
