/*
 * Shows an alert with a title, a message and one OK button, and passes the press to a listener
 * through MessageDialogPositiveClickListener. newInstance keeps the title, message and listener in
 * fields, not in arguments, and onCreate retains the instance so those fields survive
 * configuration changes.
 */
package at.zenvebex.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import unnamed.MessageDialogPositiveClickListener;

public class MessageDialogFragment extends DialogFragment {
	private MessageDialogListener listener;
	private String title;
	private String message;

	public MessageDialogFragment() {
	}

	public static MessageDialogListener getListener(final MessageDialogFragment dialog) {
		return dialog.listener;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance is not rebuilt on rotation, so the field values set by newInstance
		// stay in place.
		setRetainInstance(true);
	}

	/**
	 * Only this method sets the fields. An instance made with the no-argument constructor shows no
	 * title or message and has no listener.
	 */
	public static MessageDialogFragment newInstance(final String aTitle, final String aMessage, final MessageDialogListener aListener) {
		final MessageDialogFragment dialog = new MessageDialogFragment();
		dialog.title = aTitle;
		dialog.message = aMessage;
		dialog.listener = aListener;
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message).setTitle(title);
		// The button label is the literal "OK", not a string resource. The click listener receives
		// this fragment so it can reach the listener through getListener.
		builder.setPositiveButton("OK", new MessageDialogPositiveClickListener(this));
		// Create the AlertDialog object and return it
		return builder.create();
	}

	public interface MessageDialogListener {
		/**
		 * Gets the dialog fragment whose OK button was pressed.
		 */
		public void onDialogPositiveClick(final DialogFragment dialog);
	}
}
