/*
 * Dialog button handler that clears the file's changed flag in the database, refreshes the status
 * icon, and then passes control to the reload callback it was given.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

/**
 * No on the save-before-reload question: the changes are dropped and the file is reloaded.
 */
public class RefreshDiscardListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final FileOpen fileOpen;
    private final SaveCallback refreshCallback;

    public RefreshDiscardListener(CoreMapActivity activity, FileOpen fileOpen, SaveCallback refreshCallback) {
        this.activity = activity;
        this.fileOpen = fileOpen;
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is cleared before the reload, so the file no longer counts as changed when it
        // is read again.
        activity.kmlHelper.updateFileOpenChanged(fileOpen.getId(), false);
        CoreMapActivity.updateKmlStatusIcon(activity);
        // onSaved is called although nothing was saved; the callback takes it as the go-ahead to
        // reload.
        refreshCallback.onSaved();
    }
}
