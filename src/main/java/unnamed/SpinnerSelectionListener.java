/*
 * setItem picks the adapter position and setEnabled switches writing on or off; both must be set
 * before a selection reaches the item.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import at.zenvebex.android.adapters.MetadataAdapter;

/**
 * Writes the chosen option of a MetadataAdapter row into the item at its position while enabled.
 */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    private final MetadataAdapter adapter;
    /**
     * False until setEnabled(true) is called; while false, selections change nothing in the
     * adapter.
     */
    private boolean enabled;
    /**
     * Adapter position that receives the value; it is 0 until setItem is called.
     */
    private int item;

    public SpinnerSelectionListener(MetadataAdapter adapter) {
        this.adapter = adapter;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setItem(int position) {
        this.item = position;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (enabled) {
            // The spinner's value is cast to String, so its adapter must hold strings.
            adapter.getItem(item).setValue((String) parent.getItemAtPosition(position));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
