/*
 * Handles the "always" choice of the file share dialog: both share preferences are written through
 * one editor, then the file is shared through the activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.ui.CheckBoxPlus;

/**
 * "Yes, always" on the share question: the answer about pictures is stored, so later shares do
 * not ask, and the file is shared with it.
 */
public class ShareNeutralListener implements DialogInterface.OnClickListener {

    private final CoreMapActivity activity;
    private final CheckBoxPlus checkBox;
    private final FileOpen fileOpen;

    public ShareNeutralListener(CoreMapActivity activity, CheckBoxPlus checkBox, FileOpen fileOpen) {
        this.activity = activity;
        this.checkBox = checkBox;
        this.fileOpen = fileOpen;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = activity.setting.edit();
        // The saved flag marks that an answer exists; the second key holds that answer, read from
        // the checkbox at the moment of the click.
        editor.putBoolean("pref_share_kml_pictures_saved", true);
        editor.putBoolean("pref_share_kml_pictures", checkBox.isChecked());
        // apply commits both keys together and writes them to disk in the background, so the share
        // below does not wait for the write.
        editor.apply();
        activity.shareKMLFile(fileOpen);
    }
}
