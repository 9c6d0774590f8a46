/*
 * Save as button handler. It hides the keyboard, checks the typed name, adds an extension when
 * none is given and rejects a name already present. It then points the open file's record at the
 * new path and writes the file there. Bad input reopens the prompt through saveKMLFileAsNew, with
 * the name typed so far.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.R;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.ui.EditTextPlus;

/**
 * Save as: the open file is written to a new file of the entered name in the stored path, and
 * stays open under that file. An empty name or one that exists asks again.
 */
public class SaveAsNewListener implements DialogInterface.OnClickListener {

	private final CoreMapActivity activity;
	private final EditTextPlus editText;
	private final FileOpen fileOpen;

	public SaveAsNewListener(CoreMapActivity activity, EditTextPlus editText, FileOpen fileOpen) {
		this.activity = activity;
		this.editText = editText;
		this.fileOpen = fileOpen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.hideSoftKeyboard(editText.getWindowToken());
		// Without an open file there is nothing to write; the keyboard has already been hidden.
		if (fileOpen == null) {
			return;
		}

		// Trimmed, so a name made only of spaces counts as empty.
		String name = editText.getText().toString().trim();
		if (name.length() == 0) {
			Toast.makeText(activity, R.string.waypoint_error_name, Toast.LENGTH_SHORT).show();
			activity.saveKMLFileAsNew(fileOpen, name);
			return;
		}

		// The new file keeps the type of the open one unless the name gives its own.
		String lower = name.toLowerCase();
		// Checked in lower case, so "Trail.GPX" keeps its own ending, while "trail" with a KMZ
		// file open becomes "trail.kmz".
		if (!lower.endsWith(".kml") && !lower.endsWith(".kmz") && !lower.endsWith(".gpx")) {
			if (fileOpen.getType() == FileOpen.TYPE.KMZ) {
				name += ".kmz";
			} else if (fileOpen.getType() == FileOpen.TYPE.GPX) {
				name += ".gpx";
			} else {
				name += ".kml";
			}
		}

		// The check uses the name with its extension, so "trail" typed for a KML file is checked
		// as "trail.kml".
		if (activity.existsKML(name)) {
			Toast.makeText(activity, R.string.set_file_exists, Toast.LENGTH_SHORT).show();
			activity.saveKMLFileAsNew(fileOpen, name);
			return;
		}

		FileOpen newFileOpen = new FileOpen(new File(activity.storedPath + "/" + name));
		// The new FileOpen carries the open file's id, so updateFileOpen gets the same record id
		// with the new path.
		newFileOpen.setId(fileOpen.getId());
		activity.kmlHelper.updateFileOpen(newFileOpen);
		activity.requestUpdateDataListWithoutMap();
		// The second argument is true only when the new FileOpen's type is KMZ, and no callback
		// follows the write.
		activity.saveKML(newFileOpen, newFileOpen.getType() == FileOpen.TYPE.KMZ, null);
	}
}
