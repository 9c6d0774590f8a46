/*
 * Callback pair for a yes/no confirmation.
 */
package unnamed;

/**
 * The two answers of CoreMapActivity.confirmDialog: ConfirmOkListener calls onConfirm and
 * ConfirmCancelListener calls onCancel.
 */
public interface ConfirmAction {
	void onConfirm();

	void onCancel();
}
