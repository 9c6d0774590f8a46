/*
 * Dialog button handler that calls cancel(true) on the WMS description download operator it holds.
 * The dialog itself is dismissed by the platform's button handling.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.operators.DownloadWMSDesciptionOperator;

/**
 * Cancel button of the WMS description download progress dialog.
 */
public class DownloadCancelListener implements DialogInterface.OnClickListener {
	private final DownloadWMSDesciptionOperator task;

	public DownloadCancelListener(DownloadWMSDesciptionOperator task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		task.cancel(true);
	}
}
