/*
 * Shared click handler for layer rows: it reads the KmlLayerItem stored as the view's tag and
 * forwards it to the adapter's checkbox listener.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.adapters.KmlLayerAdapter;
import at.zenvebex.android.entity.KmlLayerItem;

/**
 * Hands the layer item in the tapped icon's tag to the adapter's checkbox listener.
 */
public class CheckboxClickHandler implements View.OnClickListener {
    private final KmlLayerAdapter adapter;

    public CheckboxClickHandler(KmlLayerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        KmlLayerAdapter.OnCheckboxClickListener listener = KmlLayerAdapter.getCheckboxClickListener(adapter);
        if (listener != null) {
            // The view's tag must be a KmlLayerItem or null for the cast to succeed; with no
            // listener registered the click is ignored.
            listener.onCheckboxClick((KmlLayerItem) v.getTag());
        }
    }
}
