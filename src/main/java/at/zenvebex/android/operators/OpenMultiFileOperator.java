/*
 * Runs a batch open as one background task: for each FileOpen in order it builds an
 * OpenFileOperator and drives its background and completion steps by hand. A shared collector
 * callback sums placemark counts, network links and failures into this task's fields. On the UI
 * thread a spinner is shown, and its cancel button stops the current inner operator's parse and
 * cancels the batch. On a normal end the gathered failures are reported one by one before a single
 * completion call; on cancel only the cancel call is made.
 */
package at.zenvebex.android.operators;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.KmlNetworkLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens several files one after the other into the database. Each file is read by an
 * OpenFileOperator run on this task's thread, so a file is read exactly as a single open reads it.
 */
public class OpenMultiFileOperator extends AsyncTask<Void, String, Void> {
	/**
	 * Not final: when null it is created in doInBackground, so all inner operators share one
	 * helper.
	 */
	private KMLHelper helper;
	private final String outputDir;
	private final List<FileOpen> fileOpenList;
	private final Context context;

	private OpenMultiFileCallback callback;
	private ProgressDialog progressDialog;
	/**
	 * Written by the loop on the background thread and read by the cancel button on the UI thread;
	 * null until the first file starts.
	 */
	private OpenFileOperator currentOperator;

	private int importedCount;
	private final List<KmlNetworkLink> networkLinks = new ArrayList<KmlNetworkLink>();
	/**
	 * failedFiles and errorMessages grow together, so index i of one matches index i of the other.
	 */
	private final List<FileOpen> failedFiles = new ArrayList<FileOpen>();
	private final List<String> errorMessages = new ArrayList<String>();

	public OpenMultiFileOperator(Context context, KMLHelper helper, String outputDir, List<FileOpen> fileOpenList, OpenMultiFileCallback callback) {
		super();

		this.context = context;
		this.helper = helper;
		this.outputDir = outputDir;
		this.fileOpenList = fileOpenList;
		this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (this.helper == null) this.helper = new KMLHelper(this.context);

		// Collects each file's result; onPostExecute of the inner operator hands it over here.
		OpenFileOperator.OpenFileCallback collector = new OpenFileOperator.OpenFileCallback() {
			public void onOpenFileCompleted(FileOpen fileOpen, int placemarkImported, List<KmlNetworkLink> links) {
				importedCount += placemarkImported;
				if (links != null) networkLinks.addAll(links);
			}

			public void onOpenFileFailed(FileOpen fileOpen, String errorMessage, int placemarkImported) {
				importedCount += placemarkImported;
				failedFiles.add(fileOpen);
				errorMessages.add(errorMessage);
			}

			public void onOpenFileCanceled() {
			}
		};

		for (FileOpen fileOpen : this.fileOpenList) {
			// Checked before each file, so a cancel takes effect between files; the file being
			// read is stopped through its status instead.
			if (this.isCancelled()) break;

			publishProgress(String.format(this.context.getString(R.string.msg_opening_file), fileOpen.getFileName()));

			this.currentOperator = new OpenFileOperator(this.context, this.helper, this.outputDir, fileOpen, collector);
			// Calling both steps directly runs the inner operator synchronously on this thread, so
			// its callback has filled the counters before the next file begins.
			this.currentOperator.doInBackground();
			this.currentOperator.onPostExecute(null);
		}

		return null;
	}

	@Override
	protected void onPreExecute() {
		try {
			this.progressDialog = new ProgressDialog(this.context);
			this.progressDialog.setCancelable(false);
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Stops the file being parsed now, then the loop.
					OpenFileOperator operator = currentOperator;
					if (operator != null) {
						synchronized (OpenFileOperator.getStatus(operator)) {
							OpenFileOperator.getStatus(operator).setStopped(true);
						}
					}
					cancel(true);
				}
			});
			this.progressDialog.show();
		} catch (Exception e) {
		}

		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (this.progressDialog != null) this.progressDialog.setMessage(values[0]);

		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		try {
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		// Only the cancel is reported; failures and counts gathered before it are not passed on.
		if (this.callback != null) {
			this.callback.onOpenMultiFileCanceled();
		}
		// Clearing the callback means the listener hears from this task at most once, whichever
		// way it ends.
		this.callback = null;

		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			if (this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		if (this.callback != null) {
			for (int i = 0; i < this.failedFiles.size(); i++) {
				this.callback.onOpenMultiFileFailed(this.failedFiles.get(i), this.errorMessages.get(i));
			}
			// Called after the failures, with the full input list and totals over all files, the
			// placemarks of failed files included.
			this.callback.onOpenMultiFileCompleted(this.fileOpenList, this.importedCount, this.networkLinks);
		}
		this.callback = null;

		super.onPostExecute(result);
	}

	/**
	 * Told once per failed file, then once when all files were read; or only that the open was
	 * cancelled.
	 */
	public interface OpenMultiFileCallback {
		public abstract void onOpenMultiFileCompleted(List<FileOpen> fileOpens, int placemarkImported, List<KmlNetworkLink> networkLinks);
		public abstract void onOpenMultiFileFailed(FileOpen fileOpen, String errorMessage);
		public abstract void onOpenMultiFileCanceled();
	}
}
