/*
 * Positive button of the new-folder dialog. It hides the keyboard and checks the trimmed name. An
 * empty name reopens the dialog; otherwise the folder is stored through kmlHelper, then the
 * waypoint list and the KML status icon are refreshed.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.ui.EditTextPlus;

/**
 * Add on the new-folder dialog: a folder of that name goes under the chosen one and its file
 * counts as changed. An empty name asks again.
 */
public class AddFeatureListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final EditTextPlus editText;
    /**
     * The open file and the parent group of the new folder; both are passed back unchanged when
     * the dialog is reopened.
     */
    private final long fileOpenId;
    private final long groupId;

    public AddFeatureListener(CoreMapActivity activity, EditTextPlus editText, long fileOpenId, long groupId) {
        this.activity = activity;
        this.editText = editText;
        this.fileOpenId = fileOpenId;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.hideSoftKeyboard(editText.getWindowToken());

        // A null text counts as empty, and whitespace is trimmed, so a name of only spaces is
        // rejected too.
        String name = editText.getText() != null ? editText.getText().toString().trim() : "";
        if (name.equals("")) {
            Toast.makeText(activity, R.string.waypoint_error_name, Toast.LENGTH_SHORT).show();
            // Asks again for the same file and group after the error toast.
            activity.addFeature(fileOpenId, groupId);
            return;
        }

        activity.kmlHelper.addFeature(fileOpenId, groupId, name);
        // Order: store the folder, flag the file as changed, then refresh the list and the status
        // icon so both show the new state.
        activity.kmlHelper.updateFileOpenChanged(fileOpenId, true);
        activity.updateWaypointDataList();
        CoreMapActivity.updateKmlStatusIcon(activity);
    }
}
