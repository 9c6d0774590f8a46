/*
 * Closes the address prompt on its button; the layer list is left as it was.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.fragments.KmlLayerDialog;

public class KmlLayerNameCancelListener implements DialogInterface.OnClickListener {
	public KmlLayerNameCancelListener(KmlLayerDialog dialog) {
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
