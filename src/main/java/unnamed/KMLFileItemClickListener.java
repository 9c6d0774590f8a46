/*
 * A tap in the KML file chooser is handled in one of three ways. A directory is opened by
 * reloading the list and the path header. In selection mode a file's mark is toggled; otherwise
 * the file goes to the dialog's listener as a one-element URI list.
 */
package unnamed;

import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import at.zenvebex.android.entity.KmlFile;
import at.zenvebex.android.fragments.KMLFileSelectorDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder is opened. A file is handed to the listener, or in selection mode marked for merging;
 * the merge footer shows while any file is marked.
 */
public class KMLFileItemClickListener implements AdapterView.OnItemClickListener {
	private final KMLFileSelectorDialog dialog;
	private final TextView fullpathHeader;

	public KMLFileItemClickListener(KMLFileSelectorDialog dialog, TextView fullpathHeader) {
		this.dialog = dialog;
		this.fullpathHeader = fullpathHeader;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<KmlFile> files = KMLFileSelectorDialog.getKmlFiles(dialog);
		// Positions past the end of the file list are ignored.
		if (position >= files.size()) {
			return;
		}
		KmlFile file = files.get(position);
		if (file.isDirectory()) {
			fullpathHeader.setText(file.getFilePath());
			KMLFileSelectorDialog.loadFiles(dialog, file.getFile());
		} else if (KMLFileSelectorDialog.isSelectionMode(dialog)) {
			file.setSelected(!file.isSelected());
			// Recomputed over the whole list, so unmarking the last marked file hides the footer
			// again.
			boolean anySelected = false;
			for (KmlFile f : files) {
				anySelected |= f.isSelected();
			}
			KMLFileSelectorDialog.getEmptyView(dialog).setVisibility(anySelected ? View.VISIBLE : View.GONE);
			// Redraws the rows so the changed mark shows.
			KMLFileSelectorDialog.getAdapter(dialog).notifyDataSetChanged();
		} else {
			KMLFileSelectorDialog.KMLFileSeletorListener listener =
					(KMLFileSelectorDialog.KMLFileSeletorListener) KMLFileSelectorDialog.getListener(dialog).get();
			// If the listener reference yields null, nothing happens.
			if (listener != null) {
				List<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.fromFile(file.getFile()));
				listener.onKMLFileSeleted(uris);
			}
		}
	}
}
