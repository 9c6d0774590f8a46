/*
 * Dialog button handler whose only effect is dismissing the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

public class ReopenCancelListener implements DialogInterface.OnClickListener {

	public ReopenCancelListener(CoreMapActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
