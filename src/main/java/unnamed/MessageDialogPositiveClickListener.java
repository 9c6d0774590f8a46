/*
 * Passes the platform dialog's positive button on to the fragment's own listener, handing over the
 * fragment rather than the DialogInterface; with no listener set, the click does nothing.
 */
package unnamed;

import android.content.DialogInterface;

import at.zenvebex.android.fragments.MessageDialogFragment;

public class MessageDialogPositiveClickListener implements DialogInterface.OnClickListener {
	private final MessageDialogFragment fragment;

	public MessageDialogPositiveClickListener(MessageDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (MessageDialogFragment.getListener(fragment) != null) {
			MessageDialogFragment.getListener(fragment).onDialogPositiveClick(fragment);
		}
	}
}
