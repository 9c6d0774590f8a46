/*
 * Positive-button handler. After FileOpen.deleteFile removes the stored file, the selection is
 * cleared, the changed flag is reset, the file's data is cleared from the database, and the
 * waypoint list and KML status icon are refreshed.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

/**
 * Yes on the delete-file question: the file is deleted where it is stored and closed on the map
 * screen.
 */
public class DeleteFileListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final FileOpen fileOpen;

    public DeleteFileListener(CoreMapActivity activity, FileOpen fileOpen) {
        this.activity = activity;
        this.fileOpen = fileOpen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fileOpen.deleteFile(activity);
        CoreMapActivity.clearSelection(activity);
        // The flag is set to false because nothing is left to save.
        activity.kmlHelper.updateFileOpenChanged(fileOpen.getId(), false);
        activity.clearKMLInDB(fileOpen);
        activity.updateWaypointDataList();
        CoreMapActivity.updateKmlStatusIcon(activity);
    }
}
