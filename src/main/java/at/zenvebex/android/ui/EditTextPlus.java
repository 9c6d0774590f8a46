/*
 * Editable text field that loads the asset font named by its font XML attribute through
 * TextViewPlus.applyFont. The context-only constructor has no attributes, so the default typeface
 * stays.
 */
package at.zenvebex.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditTextPlus extends EditText {
    public EditTextPlus(Context context) {
        super(context);
    }

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewPlus.applyFont(this, context, attrs);
    }

    public EditTextPlus(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TextViewPlus.applyFont(this, context, attrs);
    }
}
