/*
 * Negative button of the placemark share question.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.Cursor;

import at.zenvebex.android.CoreMapActivity;

/**
 * Cancel: nothing is shared; the cursor handed to the dialog is closed here.
 */
public class SharePlacemarkCancelListener implements DialogInterface.OnClickListener {

	private final Cursor data;

	public SharePlacemarkCancelListener(CoreMapActivity activity, Cursor data) {
		this.data = data;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cursor can be null; when one is given, this listener closes it, because no share
		// will use it.
		if (data != null) {
			data.close();
		}
		dialog.dismiss();
	}
}
