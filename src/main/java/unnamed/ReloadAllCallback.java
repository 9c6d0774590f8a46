/*
 * A SaveCallback that reads the list of open files, wipes the loaded data, and loads the same list
 * again.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

import java.util.List;

/**
 * Reloads every open file once the save question is settled: all are closed and opened again
 * together from where they are stored, keeping their links and refresh intervals.
 */
public class ReloadAllCallback implements SaveCallback {

    private final CoreMapActivity activity;

    public ReloadAllCallback(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved() {
        // The list is read before anything is cleared and is passed unchanged to
        // loadKML2MapFromFile.
        List<FileOpen> fileOpens = activity.kmlHelper.getFileOpenList();
        // With no open files nothing is cleared or reloaded.
        if (fileOpens.size() == 0) {
            return;
        }
        // Changes that were not saved are dropped with the old data.
        activity.kmlHelper.allFileOpenSaved();
        activity.clearKMLInDB();
        // The waypoint list is refreshed between clearing and loading.
        activity.updateWaypointDataList();
        activity.loadKML2MapFromFile(fileOpens);
    }
}
