/*
 * Check-mark text view that takes its typeface from the font attribute in its XML attributes,
 * through TextViewPlus.applyFont. When it is built in code with only a context, it keeps the
 * default typeface.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class CheckedTextViewPlus extends CheckedTextView {
    public CheckedTextViewPlus(Context context) {
        super(context);
    }

    public CheckedTextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewPlus.applyFont(this, context, attrs);
    }

    public CheckedTextViewPlus(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TextViewPlus.applyFont(this, context, attrs);
    }
}
