/*
 * Clears every file's mark in the chooser, redraws the list and hides the view returned by
 * getEmptyView, which shows while files are marked. Selection mode itself is left as it is.
 */
package unnamed;

import android.view.View;

import at.zenvebex.android.entity.KmlFile;
import at.zenvebex.android.fragments.KMLFileSelectorDialog;

import java.util.List;

public class KMLFileSelectorClearClickListener implements View.OnClickListener {
	private final KMLFileSelectorDialog dialog;

	public KMLFileSelectorClearClickListener(KMLFileSelectorDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		for (KmlFile file : (List<KmlFile>) KMLFileSelectorDialog.getKmlFiles(dialog)) {
			file.setSelected(false);
		}
		KMLFileSelectorDialog.getAdapter(dialog).notifyDataSetChanged();
		KMLFileSelectorDialog.getEmptyView(dialog).setVisibility(View.GONE);
	}
}
