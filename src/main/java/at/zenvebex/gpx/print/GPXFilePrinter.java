/*
 * Writes a GPX document to a file path off the UI thread with an Android AsyncTask and reports the
 * outcome to a listener. The constructor rejects null arguments, and each print call starts a new
 * task. That task calls onGPXPrintStarted before the background write, then calls either
 * onGPXPrintCompleted or onGPXPrintError on the main thread, depending on whether the write threw.
 */
package at.zenvebex.gpx.print;

import android.os.AsyncTask;

import at.zenvebex.gpx.data.GPXDocument;

public class GPXFilePrinter {

	//
	// Instance vars
	//

	private GPXDocument document = null;
	private String filePath = null;
	private GPXFilePrinterListener listener = null;



	// ///////////////////////////////////////////////////////////////////////
	//
	// Init
	//
	// ///////////////////////////////////////////////////////////////////////

	public GPXFilePrinter(GPXDocument doc, String filePath, GPXFilePrinterListener listener) {
		super();

		// Rejecting nulls here lets the task use all three fields without further checks.
		if (doc == null) {
			throw new IllegalArgumentException("doc must not be null");
		}

		if (filePath == null) {
			throw new IllegalArgumentException("filePath must not be null");
		}

		if (listener == null) {
			throw new IllegalArgumentException("listener must not be null");
		}

		this.document = doc;
		this.filePath = filePath;
		this.listener = listener;
	}

	// Writes the document asynchronously; results are reported to the listener
	public void print() {	
		// An AsyncTask instance can be executed only once, so each call creates a fresh task.
		GPXPrintTask task = new GPXPrintTask();
		task.execute();
	}

	// ///////////////////////////////////////////////////////////////////
	//
	// Interfaces
	//
	// ///////////////////////////////////////////////////////////////////

	public static interface GPXFilePrinterListener {

		public void onGPXPrintStarted();

		public void onGPXPrintCompleted();

		public void onGPXPrintError(String msg);
	}

	// ///////////////////////////////////////////////////////////////////
	//
	// Private stuff
	//
	// ///////////////////////////////////////////////////////////////////

	private class GPXPrintTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set by doInBackground on the worker thread and read afterwards in onPostExecute, which
		 * decides which listener method runs.
		 */
		private boolean success = false;
		private String errorMsg = null;

		private GPXPrintTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			listener.onGPXPrintStarted();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception from the write is caught below, so a failure reaches the listener
				// as an error instead of ending the task.
				document.toGPX(filePath, null);
				success = true;
			} catch (Exception ex) {
				// The exception message may be null, in which case the listener receives null as
				// the error text.
				errorMsg = ex.getMessage();
				success = false;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void res) {
			if (success) {
				listener.onGPXPrintCompleted();
			} else {
				listener.onGPXPrintError(errorMsg);
			}

		}
	}
}
