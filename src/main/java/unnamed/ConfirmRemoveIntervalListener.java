/*
 * Confirm-dialog callback that passes the stored activity and file id to
 * CoreMapActivity.clearRefreshTimer on confirm.
 */
package unnamed;

import at.zenvebex.android.CoreMapActivity;

/**
 * Yes stops refreshing the network file automatically.
 */
public class ConfirmRemoveIntervalListener implements ConfirmAction {

	private final CoreMapActivity activity;
	private final Long fileOpenId;

	public ConfirmRemoveIntervalListener(CoreMapActivity activity, Long fileOpenId) {
		this.activity = activity;
		this.fileOpenId = fileOpenId;
	}

	@Override
	public void onConfirm() {
		CoreMapActivity.clearRefreshTimer(activity, fileOpenId);
	}

	/**
	 * Cancelling does nothing, so the file's refresh timer keeps running.
	 */
	@Override
	public void onCancel() {
	}
}
