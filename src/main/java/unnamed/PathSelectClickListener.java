/*
 * Folder-up button of the KML file chooser; the header text holds the folder currently shown.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import at.zenvebex.android.fragments.KMLFileSelectorDialog;

import java.io.File;

/**
 * Goes up to the parent of the folder shown in the header.
 */
public class PathSelectClickListener implements View.OnClickListener {
	private final KMLFileSelectorDialog dialog;
	private final TextView fullpathHeader;

	public PathSelectClickListener(KMLFileSelectorDialog dialog, TextView fullpathHeader) {
		this.dialog = dialog;
		this.fullpathHeader = fullpathHeader;
	}

	@Override
	public void onClick(View v) {
		// The current folder is read back from the header text, and its parent is worked out from
		// that text.
		File parent = new File(fullpathHeader.getText().toString()).getParentFile();
		// At the filesystem root getParentFile returns null, so the click does nothing. Example:
		// "/a/b" moves to "/a".
		if (parent != null) {
			// The header is updated before the files are loaded, so the two always name the same
			// folder.
			fullpathHeader.setText(parent.getAbsolutePath());
			KMLFileSelectorDialog.loadFiles(dialog, parent);
		}
	}
}
