/*
 * Cancellation is checked for each file. A cancelled run only refreshes the status icon and never
 * runs the callback, so the waiting action does not go on.
 */
package unnamed;

import android.content.Context;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.operators.SaveFileAsyncTaskAbstract;

/**
 * Saves every open file with unsaved changes, one after another, then refreshes the status icon
 * and runs the callback, if any.
 */
public class SaveUnsavedTask extends SaveFileAsyncTaskAbstract {

    private final CoreMapActivity activity;
    private final Context context;
    private final SaveCallback callback;

    public SaveUnsavedTask(CoreMapActivity activity, Context context, SaveCallback callback) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        for (FileOpen fileOpen : activity.kmlHelper.getFileOpensChanged()) {
            // Checked before each file, so cancelling stops the loop before the next write, not in
            // the middle of one.
            if (isCancelled()) {
                break;
            }
            saveKMLFile(context, activity.kmlHelper, fileOpen, context.getCacheDir().getAbsolutePath(), false);
            // A file whose write ended after cancelling keeps its changed flag, so it is still
            // counted as unsaved next time.
            if (!isCancelled()) {
                activity.kmlHelper.updateFileOpenChanged(fileOpen.getId(), false);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask calls this only when the task was not cancelled; onCancelled below runs
        // instead otherwise.
        super.onPostExecute(result);
        CoreMapActivity.updateKmlStatusIcon(activity);
        if (callback != null) {
            callback.onSaved();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        CoreMapActivity.updateKmlStatusIcon(activity);
    }
}
