/*
 * When the layer dialog closes, the activity first drops its reference to the dialog. If a map
 * fragment exists, it then sets up its KML layers again.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.fragments.KmlLayerDialog;

/**
 * The KML layer dialog closed with its layers saved: the map draws the layers as they now are.
 */
public class KmlLayerListener implements KmlLayerDialog.KmlLayerDialogListener {

    private final CoreMapActivity activity;

    public KmlLayerListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        CoreMapActivity.clearKmlLayerDialog(activity);
        // With no map fragment, no layers are set up.
        if (activity.mapFragment != null) {
            activity.mapFragment.setupKmlLayer();
        }
    }
}
