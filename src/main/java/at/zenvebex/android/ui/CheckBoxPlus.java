/*
 * Same pattern as the other Plus views: the constructors that take attributes hand them to
 * TextViewPlus.applyFont once the CheckBox is built.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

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
        // Must follow super, since the view has to exist before its typeface can be set.
        TextViewPlus.applyFont(this, context, attrs);
    }

    public CheckBoxPlus(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TextViewPlus.applyFont(this, context, attrs);
    }
}
