/*
 * Writes one FileOpen back in the background through the parent's saveKMLFile, then clears the
 * file's changed flag unless the task was cancelled. The outcome reaches the callback on the UI
 * thread, which is told once of either completion or cancellation.
 */
package at.zenvebex.android.operators;

import android.content.Context;

import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.FileOpen;

/**
 * Saves one opened file back to its uri (as KML, KMZ or GPX after its type) and marks it saved.
 */
public class SaveFileOperator extends SaveFileAsyncTaskAbstract {
	private final Context context;
	private final KMLHelper kmlHelper;
	private final FileOpen fileOpen;
	private SaveFileCallback callback;

	/**
	 * savePicturesAsKmz (the user's setting) is not read: saveKMLFile packs a file with pictures
	 * into a KMZ by itself.
	 */
	public SaveFileOperator(Context context, KMLHelper kmlHelper, FileOpen fileOpen, boolean savePicturesAsKmz, SaveFileCallback callback) {
		super(context);

		this.context = context;
		// Never null after construction, since doInBackground uses it unchecked.
		this.kmlHelper = kmlHelper != null ? kmlHelper : new KMLHelper(context);
		this.fileOpen = fileOpen;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The temporary files are built in the cache folder and removed when the task ends.
		saveKMLFile(this.context, this.kmlHelper, this.fileOpen, this.context.getCacheDir().getAbsolutePath(), false);

		// After a cancel the changed flag is left as it was.
		if (!isCancelled()) {
			this.kmlHelper.updateFileOpenChanged(this.fileOpen.getId(), false);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The parent's step runs before the callback hears of the result.
		super.onPostExecute(result);

		if (this.callback != null) {
			this.callback.onSaveFileCompleted(this.fileOpen);
		}
		this.callback = null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		if (this.callback != null) {
			this.callback.onSaveFileCanceled(this.fileOpen);
		}
		this.callback = null;
	}

	public interface SaveFileCallback {
		public abstract void onSaveFileCompleted(FileOpen fileOpen);
		public abstract void onSaveFileCanceled(FileOpen fileOpen);
	}
}
