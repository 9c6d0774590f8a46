/*
 * Button listener that cancels the running DownloadKmlLayerOperator.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.operators.DownloadKmlLayerOperator;

/**
 * Cancel button of the KML layer download progress dialog.
 */
public class CancelLayerDownloadListener implements DialogInterface.OnClickListener {
	private final DownloadKmlLayerOperator task;

	public CancelLayerDownloadListener(DownloadKmlLayerOperator task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the task is cancelled; this listener does not dismiss the dialog itself.
		task.cancel(true);
	}
}
