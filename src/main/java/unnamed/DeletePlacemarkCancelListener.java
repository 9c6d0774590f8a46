/*
 * Negative-button handler of the delete-placemark dialog: the placemark is kept and the dialog is
 * dismissed.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * No on the delete-placemark question: only closes it.
 */
public class DeletePlacemarkCancelListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;

    public DeletePlacemarkCancelListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
