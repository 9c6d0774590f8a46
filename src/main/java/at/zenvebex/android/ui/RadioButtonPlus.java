/*
 * Radio button that applies the asset font named by its font XML attribute through
 * TextViewPlus.applyFont. Built from a context alone, it has no attributes and keeps the default
 * typeface.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonPlus extends RadioButton {
    public RadioButtonPlus(Context context) {
        super(context);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewPlus.applyFont(this, context, attrs);
    }

    public RadioButtonPlus(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TextViewPlus.applyFont(this, context, attrs);
    }
}
