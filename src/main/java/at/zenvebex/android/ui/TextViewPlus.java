/*
 * Text view that sets its typeface from an asset font named in its XML font attribute. Its static
 * applyFont is shared by the other text-based views in this package.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import at.zenvebex.mapin.R;

public class TextViewPlus extends TextView {
    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, context, attrs);
    }

    public TextViewPlus(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyFont(this, context, attrs);
    }

    /**
     * Sets the typeface named by the view's TextViewPlus font attribute; the other Plus views use
     * it too.
     */
    static void applyFont(TextView view, Context context, AttributeSet attrs){
        TypedArray attrArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
        String fontName = attrArray.getString(R.styleable.TextViewPlus_font);
        Typeface typeface;
        // If loading throws for any reason, the view keeps its current typeface. The TypedArray is
        // recycled on both paths because it must be released after use.
        try {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
        } catch (Exception e) {
            attrArray.recycle();
            return;
        }
        view.setTypeface(typeface);
        attrArray.recycle();
    }
}
