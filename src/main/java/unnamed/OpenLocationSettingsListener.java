/*
 * Dialog button that sends the user to the system location settings.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import at.zenvebex.android.CoreMapActivity;

/**
 * Opens the system location settings so a location provider can be turned on.
 */
public class OpenLocationSettingsListener implements DialogInterface.OnClickListener {

	private final CoreMapActivity activity;

	public OpenLocationSettingsListener(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// If no activity can handle the settings intent, startActivity throws; the catch
			// swallows that, so the click then does nothing.
			activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		} catch (Exception e) {
		}
	}
}
