/*
 * Resets the file chooser once merging finishes. Selection mode goes off and the list is reloaded
 * from the store path. If the dialog still has its view, the selection toggle icon, clear button
 * and path header return to normal browsing.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.fragments.KMLFileSelectorDialog;
import at.zenvebex.android.operators.MergesFilesAsyncTask;

import java.io.File;

/**
 * After a merge the chooser leaves selection mode and lists its storage folder, which holds the
 * new file.
 */
public class KMLFileSelectorMergeCallback implements MergesFilesAsyncTask.MergeFilesCallback {
	private final KMLFileSelectorDialog dialog;

	public KMLFileSelectorMergeCallback(KMLFileSelectorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onMergeFilesCompleted() {
		String storePath = KMLFileSelectorDialog.getStorePath(dialog);
		KMLFileSelectorDialog.setSelectionMode(dialog, false);
		KMLFileSelectorDialog.loadFiles(dialog, new File(storePath));
		// getView is null when the fragment has no view at this point. The selection state above
		// is reset anyway.
		View view = dialog.getView();
		if (view != null) {
			((ImageView) view.findViewById(R.id.selectionToggle)).setImageResource(R.drawable.ic_menu_goto_light);
			view.findViewById(R.id.clearSelection).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.fullPath)).setText(storePath);
		}
	}
}
