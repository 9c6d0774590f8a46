/*
 * Wraps the Google Play Services error dialog for the code passed in the dialog_error argument,
 * using request code 1001. When dismissed, it calls onDialogDismissed on the hosting MainActivity;
 * any other host, or a failure in that call, is ignored.
 */
package at.zenvebex.android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import at.zenvebex.mapin.MainActivity;

import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * DialogFragment used to display dialogs generated from calling GooglePlayServicesUtil.getErrorDialog().
 */
public class ErrorDialogFragment extends DialogFragment {

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    int errorCode = this.getArguments().getInt("dialog_error");

    return GooglePlayServicesUtil.getErrorDialog(errorCode,
        this.getActivity(), 1001);
  }

  @Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (getActivity() != null) {
			try {
				((MainActivity) getActivity()).onDialogDismissed();
			} catch (Exception e) {
			}
		}
	}
}
