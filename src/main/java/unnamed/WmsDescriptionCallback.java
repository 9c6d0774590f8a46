/*
 * Result handler of the WMS description download; it keeps the service URL only to name it in the
 * error message.
 */
package unnamed;

import android.widget.Toast;

import java.util.List;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.operators.DownloadWMSDesciptionOperator;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayer;

/**
 * The service's layers are stored: the WMS layers dialog opens on them. A service that gave no
 * layer is named in an error message.
 */
public class WmsDescriptionCallback implements DownloadWMSDesciptionOperator.DownloadWMSDesciptionCallback {

	private final CoreMapActivity activity;
	private final String serviceURL;

	public WmsDescriptionCallback(CoreMapActivity activity, String serviceURL) {
		this.activity = activity;
		this.serviceURL = serviceURL;
	}

	@Override
	public void onCompleted(List<WMSLayer> layers) {
		// A null list and an empty list are both treated as failure.
		if (layers == null || layers.size() == 0) {
			Toast.makeText(activity, activity.getString(R.string.message_downloadError) + ": " + serviceURL,
					Toast.LENGTH_LONG).show();
			return;
		}
		// The dialog opens before the map fragment sets up its WMS layer; a missing fragment skips
		// that setup.
		CoreMapActivity.showWmsLayersDialog(activity);
		if (activity.mapFragment != null) {
			activity.mapFragment.setupWmsLayer();
		}
	}
}
