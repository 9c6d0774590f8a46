/*
 * SaveCallback used when leaving the map screen with unsaved files; onSaved ends the activity with
 * finish.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * Back with unsaved files: once the save prompt is answered (and a save has run), the map screen
 * closes.
 */
public class PendingActionCallback implements SaveCallback {

    private final CoreMapActivity activity;

    public PendingActionCallback(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved() {
        activity.finish();
    }
}
