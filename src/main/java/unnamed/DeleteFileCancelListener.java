/*
 * Negative-button handler of the delete-file dialog. The stored file, its database data and the
 * current selection stay as they were.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * No on the delete-file question: only closes it.
 */
public class DeleteFileCancelListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;

    public DeleteFileCancelListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
