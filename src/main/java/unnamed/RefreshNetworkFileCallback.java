/*
 * Download callback that rereads a file from storage through the activity once the download
 * finishes.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.operators.DownloadDataFileOperator;

/**
 * A network file has been downloaded again over its stored copy: its data is read again.
 */
public class RefreshNetworkFileCallback implements DownloadDataFileOperator.DownloadDataFileCallback {

	private final CoreMapActivity activity;
	private final FileOpen fileOpen;

	public RefreshNetworkFileCallback(CoreMapActivity activity, FileOpen fileOpen) {
		this.activity = activity;
		this.fileOpen = fileOpen;
	}

	@Override
	public void onDownloadCompleted(FileOpen downloaded) {
		// The reload uses the FileOpen given at construction, not the one passed to this method.
		activity.refreshKML2MapFromFile(fileOpen);
	}
}
