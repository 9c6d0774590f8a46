package at.zenvebex.android.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import at.zenvebex.android.R;
import at.zenvebex.barcodescanner.BarcodeFormat;

import java.util.ArrayList;

/**
 * Multi-choice dialog of barcode formats. Selections are stored as positions in
 * BarcodeFormat.ALL_FORMATS.
 */
public class FormatSelectorDialogFragment extends DialogFragment {
	
	// Listener
	public interface FormatSelectorDialogListener {

		public void onFormatsSaved(ArrayList<Integer> formats);
	}

	/** Dialog listener instance */
	private FormatSelectorDialogListener listener;
	
	/** Current selected formats */
	private ArrayList<Integer> selectedFormats;
		
	public FormatSelectorDialogFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener and selection live only in fields, so the instance is retained across
		// configuration changes to keep them.
		setRetainInstance(true);
	}
	
	public static FormatSelectorDialogFragment newInstance(FormatSelectorDialogListener listener, ArrayList<Integer> selectedFormats) {
		FormatSelectorDialogFragment f = new FormatSelectorDialogFragment();
		if (selectedFormats == null) selectedFormats = new ArrayList<Integer>();
		// Copied so that toggling does not change the caller's list. A null input starts with
		// nothing selected.
		f.selectedFormats = new ArrayList<Integer>(selectedFormats); // to clone
		f.listener = listener;		
		return f;

	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// A freshly recreated instance has neither field, so it closes instead of showing the
		// formats; the plain dialog returned goes with it.
		if (selectedFormats == null || listener == null) {
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		
		String[] choices = new String[BarcodeFormat.ALL_FORMATS.size()];
		boolean[] selections = new boolean[BarcodeFormat.ALL_FORMATS.size()];
		
		int i = 0;
		for (BarcodeFormat format: BarcodeFormat.ALL_FORMATS) {
			choices[i] = format.getName();
			// Matches on index i, not on a format value. The ALL_FORMATS order must therefore stay
			// stable.
			if (selectedFormats.contains(i)) {
				selections[i] = true;
			} else {
				selections[i] = false;
			}
			i++;
		}

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.preferences_scan_formats)
                .setMultiChoiceItems(choices, selections, new DialogInterface.OnMultiChoiceClickListener() {
					// which is the item position. Integer.valueOf makes remove take the value, not
					// the element at that index.
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// just store everything in the mutable selected formats array
						if (isChecked)
							selectedFormats.add(which);
						else
							selectedFormats.remove(Integer.valueOf(which));
					}
                })
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   if (listener != null) {
                		   // The listener receives this fragment's copy, including every toggle
                		   // made.
                		   listener.onFormatsSaved(selectedFormats);
                	   }
                   }
               })
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                   // Cancel sends nothing. Edits stay in this fragment's copy only.
                   public void onClick(DialogInterface dialog, int id) {
                       // User cancelled the dialog
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
	}
}
