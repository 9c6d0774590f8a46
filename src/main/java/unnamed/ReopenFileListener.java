/*
 * Dialog click handler that reloads one open file by passing its FileOpen to the activity's
 * refreshKML2MapFromFile.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;

/**
 * Yes to reopening a file that is already open: its data is read again from the file.
 */
public class ReopenFileListener implements DialogInterface.OnClickListener {

	private final CoreMapActivity activity;
	private final FileOpen fileOpen;

	public ReopenFileListener(CoreMapActivity activity, FileOpen fileOpen) {
		this.activity = activity;
		this.fileOpen = fileOpen;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Which button was pressed is ignored, so any button this listener is attached to starts
		// the reload.
		activity.refreshKML2MapFromFile(fileOpen);
	}
}
