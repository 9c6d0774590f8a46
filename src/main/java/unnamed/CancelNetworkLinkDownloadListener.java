/*
 * Button listener that cancels the running DownloadKmlNetworkLinkOperator.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.operators.DownloadKmlNetworkLinkOperator;

/**
 * Cancel button of the network link download progress dialog.
 */
public class CancelNetworkLinkDownloadListener implements DialogInterface.OnClickListener {
	private final DownloadKmlNetworkLinkOperator task;

	public CancelNetworkLinkDownloadListener(DownloadKmlNetworkLinkOperator task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the task is cancelled; this listener does not dismiss the progress dialog itself.
		task.cancel(true);
	}
}
