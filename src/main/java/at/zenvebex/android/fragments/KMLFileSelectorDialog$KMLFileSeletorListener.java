package at.zenvebex.android.fragments;

import android.net.Uri;

import java.util.List;

/**
 * Receives the chosen files as URIs, or a cancel notice.
 */
public interface KMLFileSelectorDialog$KMLFileSeletorListener {
	public void onKMLFileSeleted(List<Uri> kmlFiles);

	public void onKMLFileCancel();
}
