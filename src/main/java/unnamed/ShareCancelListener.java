/*
 * Negative button of the file share question: dismissing the dialog is its whole effect, no
 * preference is stored and nothing is shared.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * Cancel on the share question: only closes it.
 */
public class ShareCancelListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;

    public ShareCancelListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
