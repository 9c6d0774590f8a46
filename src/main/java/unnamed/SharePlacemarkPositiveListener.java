/*
 * One-off placemark share: the checkbox state decides pictures for this share only and, unlike the
 * neutral button, nothing is written to the settings.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.Cursor;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.CheckBoxPlus;

/**
 * Share: the placemark is shared once, with its pictures when the box is ticked.
 */
public class SharePlacemarkPositiveListener implements DialogInterface.OnClickListener {

	private final CoreMapActivity activity;
	private final Cursor data;
	private final CheckBoxPlus checkBox;

	public SharePlacemarkPositiveListener(CoreMapActivity activity, Cursor data, CheckBoxPlus checkBox) {
		this.activity = activity;
		this.data = data;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cursor given to the dialog is passed on here unchanged.
		CoreMapActivity.sharePlacemarkIntent(activity, data, checkBox.isChecked());
	}
}
