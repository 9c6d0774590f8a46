/*
 * Positive button of the merge naming dialog: reads the typed name, gives it a .kml ending if
 * needed and starts a background merge of the chosen URIs.
 */
package unnamed;

import android.content.DialogInterface;
import android.net.Uri;

import at.zenvebex.android.fragments.KMLFileSelectorDialog;
import at.zenvebex.android.operators.MergesFilesAsyncTask;
import at.zenvebex.android.ui.EditTextPlus;

import java.io.File;
import java.util.List;

/**
 * Merges the marked files into a new KML file in the chooser's storage folder.
 */
public class MergeConfirmClickListener implements DialogInterface.OnClickListener {
	private final KMLFileSelectorDialog dialog;
	private final EditTextPlus filenameView;
	private final List<Uri> uris;

	public MergeConfirmClickListener(KMLFileSelectorDialog dialog, EditTextPlus filenameView, List<Uri> uris) {
		this.dialog = dialog;
		this.filenameView = filenameView;
		this.uris = uris;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// The keyboard is hidden first, so it goes away even when the input is rejected below.
		dialog.hideSoftKeyboard(filenameView.getWindowToken());
		String name = filenameView.getText().toString().trim();
		// A blank name (after trimming) or an empty selection ends the click without merging.
		if (name.length() == 0 || uris.isEmpty()) {
			return;
		}
		// Example: "Trip" becomes "Trip.kml", while "trip.KML" is kept as it is, because the check
		// ignores case.
		if (!name.toLowerCase().endsWith(".kml")) {
			name += ".kml";
		}
		// The output file goes into the chooser's store path, and the dialog's merge callback is
		// handed to the task.
		new MergesFilesAsyncTask(dialog.getActivity(), uris, new File(KMLFileSelectorDialog.getStorePath(dialog), name),
				KMLFileSelectorDialog.getMergeCallback(dialog)).execute();
	}
}
