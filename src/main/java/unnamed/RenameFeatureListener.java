/*
 * Saves the trimmed text as the feature's name and finds the feature's file id by scanning the
 * placemark list's group rows. That file is flagged as changed, and the list is refreshed without
 * redrawing the map.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.Cursor;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.ui.EditTextPlus;

/**
 * Rename on the rename-folder (or document) dialog: the feature gets the new name and its file
 * counts as changed.
 */
public class RenameFeatureListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final EditTextPlus editText;
    private final long groupId;

    public RenameFeatureListener(CoreMapActivity activity, EditTextPlus editText, long groupId) {
        this.activity = activity;
        this.editText = editText;
        this.groupId = groupId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The keyboard is hidden before any database work.
        activity.hideSoftKeyboard(editText.getWindowToken());

        // Null text becomes an empty name, which is still saved.
        String name = editText.getText() != null ? editText.getText().toString().trim() : "";
        activity.kmlHelper.setFeatureName(groupId, name);

        // The feature's file is found among the list's rows.
        for (int i = 0; i < activity.placemarkListAdapter.getGroupCount(); i++) {
            Cursor group = activity.placemarkListAdapter.getGroup(i);
            // Column _id holds the feature id and fea_file_id the file id that is flagged.
            if (group != null && group.getLong(group.getColumnIndex("_id")) == groupId) {
                activity.kmlHelper.updateFileOpenChanged(group.getLong(group.getColumnIndex("fea_file_id")), true);
                break;
            }
        }

        activity.requestUpdateDataListWithoutMap();
        CoreMapActivity.updateKmlStatusIcon(activity);
    }
}
