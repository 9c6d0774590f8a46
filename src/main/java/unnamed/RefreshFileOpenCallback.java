/*
 * A SaveCallback that picks the reload route for one file from the database's current copy of its
 * row: an href sends it to the network refresh, otherwise to the file refresh.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

/**
 * Reloads one open file once the save question is settled: a file opened from a link is fetched
 * again, any other file is read again from where it is stored.
 */
public class RefreshFileOpenCallback implements SaveCallback {

    private final CoreMapActivity activity;
    private final FileOpen fileOpen;

    public RefreshFileOpenCallback(CoreMapActivity activity, FileOpen fileOpen) {
        this.activity = activity;
        this.fileOpen = fileOpen;
    }

    @Override
    public void onSaved() {
        // A save can change the stored file (name, type), so its row is read again.
        FileOpen current = activity.kmlHelper.getFileOpen(fileOpen.getId());
        // If the row is gone, the copy held since construction is used instead.
        if (current == null) {
            current = fileOpen;
        }
        // Only whether href is null decides the route; its content is not checked.
        if (current.getHref() != null) {
            activity.refreshFileOpenFromNet(current);
        } else {
            activity.refreshKML2MapFromFile(current);
        }
    }
}
