/*
 * Passes a view click on to the adapter's group-checkbox listener, fetched at click time so that a
 * listener set later is still used.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.adapters.WMSLayersAdapter;

/**
 * Hands the WMS group id in the tapped toggle's tag to the adapter's checkbox listener.
 */
public class WMSGroupCheckboxClickHandler implements View.OnClickListener {
    private final WMSLayersAdapter adapter;

    public WMSGroupCheckboxClickHandler(WMSLayersAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        WMSLayersAdapter.WMSGroupCheckboxClickListener listener = WMSLayersAdapter.getCheckboxClickListener(adapter);
        if (listener != null) {
            // The tag must be a Long or null; any other type throws ClassCastException.
            listener.onCheckboxClick((Long) v.getTag());
        }
    }
}
