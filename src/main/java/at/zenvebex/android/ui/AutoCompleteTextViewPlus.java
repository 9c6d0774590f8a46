/*
 * Lets the shared font helper in TextViewPlus set this view's typeface after the superclass has
 * read its attributes, in both constructors that receive attributes.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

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
        // Runs after super, so the typeface set here replaces any the TextView applied from the
        // XML attributes.
        TextViewPlus.applyFont(this, context, attrs);
    }

    public AutoCompleteTextViewPlus(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TextViewPlus.applyFont(this, context, attrs);
    }
}
