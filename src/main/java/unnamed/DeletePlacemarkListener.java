/*
 * Positive-button handler that passes the stored placemark id to CoreMapActivity.removePlacemark;
 * this handler does no list or icon refresh itself.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;

/**
 * Yes on the delete-placemark question: the placemark is deleted.
 */
public class DeletePlacemarkListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final Long placemarkId;

    public DeletePlacemarkListener(CoreMapActivity activity, Long placemarkId) {
        this.activity = activity;
        this.placemarkId = placemarkId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removePlacemark(placemarkId);
    }
}
