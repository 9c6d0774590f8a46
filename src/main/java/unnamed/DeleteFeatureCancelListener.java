/*
 * Negative-button handler of the delete-folder dialog. The folder, the map and the file's changed
 * flag stay as they were, and the dialog is dismissed.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * No on the delete-folder question: only closes it.
 */
public class DeleteFeatureCancelListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;

    public DeleteFeatureCancelListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
