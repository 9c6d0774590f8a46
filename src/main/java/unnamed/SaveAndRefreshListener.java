/*
 * Dialog handler that writes one file with saveKML and hands refreshCallback along with it, so the
 * reload comes after the save has finished and not before.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

/**
 * Yes on the save-before-reload question: saves the file, then reloads it.
 */
public class SaveAndRefreshListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final FileOpen fileOpen;
    private final SaveCallback refreshCallback;

    public SaveAndRefreshListener(CoreMapActivity activity, FileOpen fileOpen, SaveCallback refreshCallback) {
        this.activity = activity;
        this.fileOpen = fileOpen;
        this.refreshCallback = refreshCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // false is passed as saveKML's second argument, while save as passes true for KMZ files.
        activity.saveKML(fileOpen, false, refreshCallback);
    }
}
