/*
 * Long-press handler that registers the label for a context menu and opens that menu at once.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.CoreMapActivity;

/**
 * A long press on the open files' names above the list opens the file menu, when exactly one
 * file is open (CoreMapActivity.onCreateContextMenu builds it for this label).
 */
public class FileNameLongClickListener implements View.OnLongClickListener {

    private final CoreMapActivity activity;

    public FileNameLongClickListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false when there is no helper, or when zero or several files are open, leaves
        // the press unhandled.
        if (activity.kmlHelper == null || activity.kmlHelper.getNumberOfFileOpen() != 1) {
            return false;
        }
        activity.registerForContextMenu(v);
        activity.openContextMenu(v);
        return true;
    }
}
