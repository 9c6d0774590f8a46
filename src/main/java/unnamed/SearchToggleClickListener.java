/*
 * Click handler for the selection toggle of the KML file selector dialog. It flips the dialog's
 * selection mode and takes the branch from the value setSelectionMode returns. Turning the mode on
 * shows the checkbox icon and the clear selection text. Turning it off restores the other icon,
 * hides that text and the empty view, and redraws the list.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.entity.KmlFile;
import at.zenvebex.android.fragments.KMLFileSelectorDialog;

import java.util.List;

/**
 * Switches the selection mode, in which tapped files are marked for merging instead of opened.
 * Leaving it unmarks every file.
 */
public class SearchToggleClickListener implements View.OnClickListener {
	private final KMLFileSelectorDialog dialog;
	private final ImageView selectionToggle;
	private final TextView clearSelection;

	public SearchToggleClickListener(KMLFileSelectorDialog dialog, ImageView selectionToggle, TextView clearSelection) {
		this.dialog = dialog;
		this.selectionToggle = selectionToggle;
		this.clearSelection = clearSelection;
	}

	@Override
	public void onClick(View v) {
		// The branch follows what setSelectionMode returns, not the value that was asked for.
		if (KMLFileSelectorDialog.setSelectionMode(dialog, !KMLFileSelectorDialog.isSelectionMode(dialog))) {
			selectionToggle.setImageResource(R.drawable.ic_checkbox);
			clearSelection.setVisibility(View.VISIBLE);
		} else {
			selectionToggle.setImageResource(R.drawable.ic_menu_goto_light);
			clearSelection.setVisibility(View.GONE);
			// The raw list from getKmlFiles is cast to List<KmlFile>; every file is unmarked, so
			// turning the mode on again starts with nothing selected.
			for (KmlFile file : (List<KmlFile>) KMLFileSelectorDialog.getKmlFiles(dialog)) {
				file.setSelected(false);
			}
			KMLFileSelectorDialog.getEmptyView(dialog).setVisibility(View.GONE);
			// Redrawn after the unmarking, so no row keeps its mark.
			KMLFileSelectorDialog.getAdapter(dialog).notifyDataSetChanged();
		}
	}
}
