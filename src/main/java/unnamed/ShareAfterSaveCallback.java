/*
 * Waits for a save to finish and then hands the same FileOpen to the activity's KML share, so the
 * file that is sent is the one just written.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

/**
 * Shares a file once its changes are saved.
 */
public class ShareAfterSaveCallback implements SaveCallback {

    private final CoreMapActivity activity;
    private final FileOpen fileOpen;

    public ShareAfterSaveCallback(CoreMapActivity activity, FileOpen fileOpen) {
        this.activity = activity;
        this.fileOpen = fileOpen;
    }

    @Override
    public void onSaved() {
        activity.shareKMLFile(fileOpen);
    }
}
