/*
 * Dialog handler for declining to save: it runs the held SaveCallback directly, so the waiting
 * action goes on while the changes stay unsaved.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * No on the save-first question: the waiting action runs without saving.
 */
public class RunAfterSaveCancelListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final SaveCallback callback;

    public RunAfterSaveCancelListener(CoreMapActivity activity, SaveCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null callback there is nothing to run, and the click does nothing more.
        if (callback != null) {
            callback.onSaved();
        }
    }
}
