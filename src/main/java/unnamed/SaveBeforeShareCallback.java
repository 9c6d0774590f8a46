/*
 * SaveCallback that calls CoreMapActivity.shareAllKmlFiles once saving is settled, so sharing
 * starts only after the save prompt.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * Shares all open files once their changes are saved.
 */
public class SaveBeforeShareCallback implements SaveCallback {

    private final CoreMapActivity activity;

    public SaveBeforeShareCallback(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved() {
        CoreMapActivity.shareAllKmlFiles(activity);
    }
}
