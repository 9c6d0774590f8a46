/*
 * Receives the file selector's result. Each chosen file is copied into the icon folder. Then the
 * shown waypoint editor and the icon grid adapter are refreshed. The custom icon dialog is closed
 * both after a pick and after a cancel.
 */
package unnamed;

import android.net.Uri;
import android.view.View;

import java.io.File;
import java.util.List;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.fragments.FileSelectorDialog;
import at.zenvebex.android.utils.Utils;

/**
 * Icon files picked from storage are copied into the custom icon folder and both icon lists are
 * redrawn.
 */
public class CustomIconSelectedListener2 implements FileSelectorDialog.FileSeletorListener {

	private final CoreMapActivity activity;

	public CustomIconSelectedListener2(CoreMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFileSelectCancel() {
		CoreMapActivity.closeCustomIconDialog(activity);
	}

	@Override
	public void onFileSeleted(List<File> selectedFiles) {
		// The folder comes from the pref_custom_icons_stored setting and falls back to icons/
		// under Default.STORE_PATH.
		String iconPath = activity.setting.getString("pref_custom_icons_stored", Default.STORE_PATH + "icons/");
		for (File file : selectedFiles) {
			Utils.copyImageFile(activity, Uri.fromFile(file), iconPath);
		}

		// The editor reloads its icons only while it exists and is not GONE.
		if (activity.waypointEditorLayout != null && activity.waypointEditorLayout.getVisibility() != View.GONE) {
			activity.waypointEditorLayout.refreshIconsList();
		}
		if (CoreMapActivity.getWaypointIconAdapter(activity) != null) {
			CoreMapActivity.getWaypointIconAdapter(activity).notifyDataSetChanged();
		}
		CoreMapActivity.closeCustomIconDialog(activity);
	}
}
