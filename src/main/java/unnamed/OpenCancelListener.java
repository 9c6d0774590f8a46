/*
 * Cancel handler for a file open that OpenFileOperator is running.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import at.zenvebex.android.operators.OpenFileOperator;

/**
 * Cancel button of the open progress dialog: stops the parse, cancels the task and tells the
 * caller once.
 */
public class OpenCancelListener implements DialogInterface.OnClickListener {
	private final OpenFileOperator operator;

	public OpenCancelListener(OpenFileOperator operator) {
		this.operator = operator;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The handlers check this flag at every element, so a running parse ends at the next tag.
		synchronized (OpenFileOperator.getStatus(operator)) {
			OpenFileOperator.getStatus(operator).setStopped(true);
		}
		// The stop flag is set before the cancel, so the parse ends even if interrupting the
		// thread does not stop it.
		operator.cancel(true);

		// The callback is read and notified, then cleared on the operator, so the caller hears
		// about the cancel only through this path.
		OpenFileOperator.OpenFileCallback callback = OpenFileOperator.getCallback(operator);
		if (callback != null) {
			callback.onOpenFileCanceled();
		}
		OpenFileOperator.clearCallback(operator);

		ProgressDialog progressDialog = OpenFileOperator.getProgressDialog(operator);
		// The progress dialog may be gone already, so it is dismissed only while it is still
		// showing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
