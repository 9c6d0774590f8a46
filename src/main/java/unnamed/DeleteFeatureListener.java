/*
 * Positive-button handler that deletes the folder through the activity by its group id. It then
 * marks the owning file as changed, reloads the waypoint list and updates the KML status icon.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

/**
 * Yes on the delete-folder question: the folder goes with everything in it, and its file counts as
 * changed.
 */
public class DeleteFeatureListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final long groupId;
    private final FileOpen fileOpen;

    public DeleteFeatureListener(CoreMapActivity activity, long groupId, FileOpen fileOpen) {
        this.activity = activity;
        this.groupId = groupId;
        this.fileOpen = fileOpen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.deleteFeature(groupId);
        // The flag is set before the list and status icon refresh, so both read the changed state.
        activity.kmlHelper.updateFileOpenChanged(fileOpen.getId(), true);
        activity.updateWaypointDataList();
        CoreMapActivity.updateKmlStatusIcon(activity);
    }
}
