/*
 * Dialog handler for agreeing to save: it hands the held callback to
 * CoreMapActivity.checkUnsavedChanges, which takes over the saving and the continuing.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * Yes on the save-first question: every changed file is saved, then the waiting action runs.
 */
public class RunAfterSaveListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final SaveCallback callback;

    public RunAfterSaveListener(CoreMapActivity activity, SaveCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The callback is not run here; running it is left to checkUnsavedChanges.
        CoreMapActivity.checkUnsavedChanges(activity, callback);
    }
}
