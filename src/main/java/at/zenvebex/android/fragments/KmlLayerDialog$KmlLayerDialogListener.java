package at.zenvebex.android.fragments;

public interface KmlLayerDialog$KmlLayerDialogListener {
	/**
	 * Called from close only after the layers were saved without an exception.
	 */
	public void onClose();
}
