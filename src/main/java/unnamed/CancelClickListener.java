/*
 * Serves two dialogs, chosen by which constructor ran. With an AlertDialog it only dismisses that
 * dialog. Otherwise it takes the copy dialog's listener from a reference and reports the cancel to
 * it.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import at.zenvebex.android.adapters.MetadataAdapter;
import at.zenvebex.android.ui.CopyPlaceMarkToKMLFileDialog;

/**
 * Cancel of two dialogs: the copy-to-file dialog tells its listener, MetadataAdapter's date dialog
 * just closes.
 */
public class CancelClickListener implements View.OnClickListener {
    private CopyPlaceMarkToKMLFileDialog copyDialog;
    private AlertDialog alertDialog;

    public CancelClickListener(CopyPlaceMarkToKMLFileDialog copyDialog) {
        this.copyDialog = copyDialog;
    }

    public CancelClickListener(MetadataAdapter adapter, AlertDialog alertDialog) {
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // Only the MetadataAdapter constructor sets alertDialog, so its presence selects the
        // date-dialog case.
        if (alertDialog != null) {
            alertDialog.dismiss();
            return;
        }
        CopyPlaceMarkToKMLFileDialog.CopyPlaceMarkListener listener =
                (CopyPlaceMarkToKMLFileDialog.CopyPlaceMarkListener) CopyPlaceMarkToKMLFileDialog.getListenerRef(copyDialog).get();
        // The reference's get may return null, and then the cancel goes unreported.
        if (listener != null) {
            listener.onCopyCancel();
        }
    }
}
