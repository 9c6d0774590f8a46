package at.zenvebex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import at.zenvebex.mapin.R;

/**
 * Radio button whose typeface is loaded from the asset file named by the TextViewPlus font
 * attribute.
 */
public class RadioButtonPlus extends RadioButton {
    public RadioButtonPlus(Context context) {
        super(context);
    }

    /**
     * Only the constructors with attributes apply a font.
     */
    public RadioButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs, int defStyle){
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
