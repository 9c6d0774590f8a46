/*
 * Cancel button of the new-file dialog: hides the keyboard using the window token of whichever
 * view has focus, then dismisses the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import at.zenvebex.android.CoreMapActivity;

/**
 * Cancel on the new-file dialog: closes it and the keyboard.
 */
public class TextInputCancelListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;

    public TextInputCancelListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a Dialog exposes the focused view; any other DialogInterface goes straight to
        // dismissing.
        if (dialog instanceof Dialog) {
            View focus = ((Dialog) dialog).getCurrentFocus();
            // With no focused view there is no token, so the keyboard is left as it is.
            if (focus != null) {
                activity.hideSoftKeyboard(focus.getWindowToken());
            }
        }
        dialog.dismiss();
    }
}
