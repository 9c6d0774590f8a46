/*
 * Dialog preference for choosing an integer from minValue to maxValue in steps of stepValue. The
 * dialog opens at the value parsed from the current summary. On API 11 and up it shows a
 * NumberPicker whose indices map to multiples of the step; below that it shows a numeric text
 * field. On a positive close the chosen value is range-checked, written into the summary and
 * passed to the change listener, so the summary carries the value from one opening to the next.
 * The setters only affect dialogs created afterwards.
 */
package at.zenvebex.android.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.DialogPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

public class NumberPickerPreference extends DialogPreference {
    /**
     * Only one of picker and textEditor is created, matching the API branch in onCreateDialogView,
     * and onDialogClosed reads that same one.
     */
    private NumberPicker  picker;
    private EditTextPlus textEditor;
    private int           minValue     = 10;
    private int           maxValue     = 1000;
    private int           stepValue    = 10;
    private int           defaultValue = 10;

    public NumberPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        // Change font to Roboto-Light for title view
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
        } catch (Exception ignored) {
        }
        ((TextView) view.findViewById(android.R.id.title)).setTypeface(typeface);
        ((TextView) view.findViewById(android.R.id.summary)).setTypeface(typeface);
        return view;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setStepValue(int stepValue) {
        this.stepValue = stepValue;
    }

    public void setDefaultValue(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    protected View onCreateDialogView() {
        int defaultPickerValue;
        try {
            // A null or non-numeric summary throws here, so the dialog falls back to defaultValue.
            defaultPickerValue = Integer.parseInt(getSummary().toString());
        } catch (Exception e) {
            defaultPickerValue = defaultValue;
        }

        if (android.os.Build.VERSION.SDK_INT >= 11) {
            return generateNumberPicker(defaultPickerValue);
        } else {
            return generateNumberText(defaultPickerValue);
        }
    }

    @TargetApi ( Build.VERSION_CODES.HONEYCOMB )
    public NumberPicker generateNumberPicker(int defaultPickerValue) {
        picker = new NumberPicker(getContext());
        // stepValue must be non-zero. Entry i shows minValue + stepValue * i; with the defaults
        // (1000 - 10) / 10 + 1 gives 100 entries: 10, 20, ... 1000.
        int numberOfValues = (this.maxValue - this.minValue) / this.stepValue + 1;
        String[] values = new String[numberOfValues];
        int index = 0;
        for (int i = 0; i < numberOfValues; i++) {
            int num = this.minValue + this.stepValue * i;
            values[i] = String.valueOf(num);
            // If the start value is not on the step grid, no entry matches and index stays 0, so
            // the picker opens at minValue. With the defaults, a summary of 250 selects index 24.
            if (defaultPickerValue == num) {
                index = i;
            }
        }
        picker.setMaxValue(numberOfValues - 1);
        picker.setMinValue(0);
        picker.setValue(index);
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(values);
        return picker;
    }

    public EditTextPlus generateNumberText(int defaultPickerValue) {
        textEditor = new EditTextPlus(getContext());
        // Signed input is allowed, but negative entries fall below minValue whenever minValue is
        // positive and are then replaced by defaultValue.
        textEditor.setInputType(InputType.TYPE_CLASS_NUMBER |
                                        InputType.TYPE_NUMBER_FLAG_SIGNED);

        // Change font to Roboto-Light for the text editor
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Light.ttf");
        } catch (Exception ignored) {
        }
        textEditor.setTypeface(typeface);
        textEditor.setText(String.valueOf(defaultPickerValue));
        return textEditor;
    }

    @Override
    @TargetApi ( Build.VERSION_CODES.HONEYCOMB )
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Get value
            int value;
            if (android.os.Build.VERSION.SDK_INT >= 11) {
                // Inverts the picker mapping: with the defaults, index 24 gives 10 + 24 * 10 =
                // 250.
                value = minValue + picker.getValue() * stepValue;
            } else {
                try {
                    value = Integer.parseInt(textEditor.getText().toString());
                } catch (Exception e) {
                    value = defaultValue;
                }
            }
            // Typed values outside the range, and numbers too large for parseInt, end up as
            // defaultValue. With the defaults, entering 5 stores 10.
            if (value < minValue || value > maxValue) {
                value = defaultValue;
            }

            // Set value to preference
            setSummary(String.valueOf(value));
            callChangeListener(value);
        }
    }
}
