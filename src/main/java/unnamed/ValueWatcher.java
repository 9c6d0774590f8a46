/*
 * Text counterpart of SpinnerSelectionListener: setItem chooses the adapter position, setEnabled
 * controls writing, and only afterTextChanged acts.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import at.zenvebex.android.adapters.MetadataAdapter;

/**
 * Writes the edited text of a MetadataAdapter row into the item at its position while enabled.
 */
public class ValueWatcher implements TextWatcher {
    private final MetadataAdapter adapter;
    /**
     * Starts false, so text set before setEnabled(true) is not written.
     */
    private boolean enabled;
    /**
     * Position 0 until setItem is called.
     */
    private int item;

    public ValueWatcher(MetadataAdapter adapter) {
        this.adapter = adapter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setItem(int position) {
        this.item = position;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (enabled) {
            // The whole current text replaces the value on every edit, not just the changed part.
            adapter.getItem(item).setValue(s.toString());
        }
    }
}
