/*
 * Remembers the placemark share answer and shares at once, using the checkbox state both for the
 * stored answer and for this share.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.Cursor;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.data.UserData;
import at.zenvebex.android.ui.CheckBoxPlus;

/**
 * "Yes, always": the pictures answer is stored for later shares, then the placemark is shared.
 */
public class SharePlacemarkNeutralListener implements DialogInterface.OnClickListener {

	private final CoreMapActivity activity;
	private final CheckBoxPlus checkBox;
	private final Cursor data;

	public SharePlacemarkNeutralListener(CoreMapActivity activity, CheckBoxPlus checkBox, Cursor data) {
		this.activity = activity;
		this.checkBox = checkBox;
		this.data = data;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The saved flag is written before the value, both through UserData.setSettingBoolean on
		// the activity's settings.
		UserData.setSettingBoolean(activity.setting, "pref_share_placemark_pictures_saved", true);
		UserData.setSettingBoolean(activity.setting, "pref_share_placemark_pictures", checkBox.isChecked());
		// The cursor is passed on to the share intent; unlike the cancel path, this listener does
		// not close it.
		CoreMapActivity.sharePlacemarkIntent(activity, data, checkBox.isChecked());
	}
}
