/*
 * Listener on the activity's side for the metadata dialog; both outcomes end with the activity
 * closing the dialog through its static helper.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.fragments.MetadataDialog;

/**
 * Closes the metadata dialog; on save the edited data goes into the open placemark, which is
 * saved at once.
 */
public class MetadataListener implements MetadataDialog.MetadataDialogListener {

    private final CoreMapActivity activity;

    public MetadataListener(CoreMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSaved(ExtendedData extendedData) {
        // With no placemark editor present, the edited data is not stored anywhere, but the dialog
        // still closes.
        if (activity.waypointEditorLayout != null) {
            activity.waypointEditorLayout.setExtendedData(extendedData);
            // The data is set on the editor before savePlaceMark, so the save writes the new
            // metadata.
            activity.waypointEditorLayout.savePlaceMark();
        }
        CoreMapActivity.closeMetadataDialog(activity);
    }

    @Override
    public void onCanceled() {
        CoreMapActivity.closeMetadataDialog(activity);
    }
}
