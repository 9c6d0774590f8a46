/*
 * Holder for one MetadataAdapter row: the name label, editors for text, date and option values,
 * and the listeners kept with the row for reuse.
 */
package unnamed;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import at.zenvebex.android.adapters.MetadataAdapter;

/**
 * Row views of MetadataAdapter with the row's text watcher and spinner listener.
 */
public class MetadataViewHolder {
    public TextView name;
    public ValueWatcher valueWatcher;
    public SpinnerSelectionListener selectionListener;
    public EditText textValue;
    public TextView dateValue;
    public Spinner optionValue;

    public MetadataViewHolder(MetadataAdapter adapter) {
    }
}
