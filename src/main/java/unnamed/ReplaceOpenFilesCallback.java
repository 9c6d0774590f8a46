/*
 * SaveCallback for several files: it clears the stored KML data, refreshes the waypoint list, then
 * opens every FileOpen in the list in one OpenMultiFileOperator run that reports to
 * OpenMultiFileCallback.
 */
package unnamed;

import java.util.List;

import at.zenvebex.android.CoreMapActivity;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.operators.OpenMultiFileOperator;

/**
 * With pref_keep_opened_kml off: after the save prompt, the open files are closed and the chosen
 * files are opened in their place.
 */
public class ReplaceOpenFilesCallback implements SaveCallback {

	private final CoreMapActivity activity;
	private final List<FileOpen> fileOpenList;

	public ReplaceOpenFilesCallback(CoreMapActivity activity, List<FileOpen> fileOpenList) {
		this.activity = activity;
		this.fileOpenList = fileOpenList;
	}

	@Override
	public void onSaved() {
		// Same order as the single-file replace: clear, refresh the list, then open.
		activity.clearKMLInDB();
		activity.updateWaypointDataList();
		new OpenMultiFileOperator(activity, activity.kmlHelper, activity.storedPath, fileOpenList,
				new OpenMultiFileCallback(activity)).execute();
	}
}
