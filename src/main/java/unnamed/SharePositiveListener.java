/*
 * Chooses between sending now and saving first: the checkbox and the file's type pick the branch,
 * and the save branch leaves a pending-share marker on the activity for the later send.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.ui.CheckBoxPlus;

/**
 * "Share" on the share question, for this time only: with pictures ticked, a file that is not a
 * KMZ yet is saved as KMZ first and sent once saved (runPendingShare); otherwise it is sent as it
 * is.
 */
public class SharePositiveListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final CheckBoxPlus checkBox;
    private final FileOpen fileOpen;

    public SharePositiveListener(CoreMapActivity activity, CheckBoxPlus checkBox, FileOpen fileOpen) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.fileOpen = fileOpen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Example: a ticked box with a KML file takes the save branch; an unticked box, or a file
        // that is already KMZ, is sent at once.
        if (checkBox.isChecked() && fileOpen.getType() != FileOpen.TYPE.KMZ) {
            // The pending marker is set before the save starts, so it is already in place when the
            // save completes.
            CoreMapActivity.setSharePending(activity, 1);
            // The type is changed on the FileOpen itself before saveKML, so the save writes KMZ
            // and the object keeps that type afterwards.
            fileOpen.setType(FileOpen.TYPE.KMZ);
            activity.saveKML(fileOpen, true, null);
        } else {
            CoreMapActivity.sendKmlIntent(activity, fileOpen);
        }
    }
}
