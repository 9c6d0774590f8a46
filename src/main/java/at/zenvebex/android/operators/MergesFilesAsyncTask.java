/*
 * Merges the KML content of several URIs into one output file on a background thread. It writes a
 * kml root and a single Document itself, then feeds each source through one shared
 * MergeFileHandler, which appends the elements nested in that source's Document. A source is
 * either the first .kml entry of a zip archive or, when no zip entry is found, the whole stream
 * parsed as XML. A horizontal progress dialog shows which file is being merged. Its cancel button
 * and any failure mark the task cancelled, so onCancelled deletes the partial file and
 * onPostExecute never calls the callback.
 */
package at.zenvebex.android.operators;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Xml;

import at.zenvebex.android.R;
import at.zenvebex.android.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.MergeCancelListener;
import unnamed.MergeInputStream;

public class MergesFilesAsyncTask extends AsyncTask <Void, String, Void> {
	private final String tag = "mergeFile";

	private List<Uri> uris;
	private MergeFilesCallback callback;

	private Context context;
	private ProgressDialog progressDialog;

	private File outputFile;

	/**
	 * Costruttore
	 * 
	 * @param context
	 * @param uris
	 * @param outputFile
	 * @param callback
	 */
	public MergesFilesAsyncTask(Context context, List<Uri> uris, File outputFile, MergeFilesCallback callback) {
		super();

		this.outputFile = null;

		this.context = context;
		this.uris = uris;
		this.outputFile = outputFile;
		this.callback = callback;
	}

	@Override
	protected void onCancelled() {
		// A cancelled or failed merge closes the progress dialog and removes the partial output
		// file.
		try {
			this.progressDialog.dismiss();
		} catch( Exception e ) {
		}

		if( this.outputFile != null && this.outputFile.exists())
			this.outputFile.delete();

		super.onCancelled();
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected Void doInBackground(Void... params) {
		long initTime = Calendar.getInstance().getTimeInMillis();

		FileWriter writer = null;
		try {
			writer = new FileWriter(this.outputFile);
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			// The Document opened here is the one the handler never copies, so every merged
			// source's content ends up inside it; it is closed after the loop.
			writer.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\" "
					+"xmlns:gx=\"http://www.google.com/kml/ext/2.2\" "
					+"xmlns:kml=\"http://www.opengis.net/kml/2.2\" "
					+"xmlns:atom=\"http://www.w3.org/2005/Atom\">\n"
					+"<Document>");

			int filesNumber = this.uris.size();
			int filesIndex = 0;

			MergeFileHandler fh = new MergeFileHandler(writer);

			for( Uri uri : this.uris ) {
				// Arguments are the primary progress, the secondary progress as the percentage of
				// files started, and the dialog message; with 4 files the third one (index 2)
				// publishes 2 * 100 / 4 = 50.
				publishProgress( "0", String.valueOf(filesIndex * 100 / filesNumber), Utils.getUriFileName(this.context, uri));
				filesIndex++;

				boolean isKML = false;

				try {
					InputStream is = context.getContentResolver().openInputStream(uri);
					ZipInputStream zis = new ZipInputStream(is);
					ZipEntry entry = null;

					// When the data yields no zip entry, isKML stays false and the URI is parsed
					// as plain XML below.
					while ((entry = zis.getNextEntry()) != null) {
						// any entry marks the uri as an archive, so it is not parsed again as plain kml
						isKML = true;

						if( !entry.isDirectory() && entry.getName().toLowerCase().endsWith(".kml")) {

							ByteArrayOutputStream bos = new ByteArrayOutputStream();

							byte[] buffer = new byte[1024];
							int len;
							while ((len = zis.read(buffer)) != -1) {
								bos.write(buffer, 0, len);

								if( this.isCancelled()) {
									break;
								}
							}
							// toByteArray returns a copy, so closing and dropping bos before
							// parsing lets its buffer be reclaimed by the collection requests
							// below.
							ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

							int totalSize = bos.size();
							bos.flush();
							bos.close();
							bos = null;

							System.gc();
							Runtime.getRuntime().gc();

							MergeInputStream mis = new MergeInputStream(this, bis, totalSize);
							InputStreamReader isr = new InputStreamReader(mis, "UTF-8");

							Xml.parse(isr, fh);

							// Only the first .kml entry of an archive is merged; any later entries
							// are skipped.
							break;
						}
					}

					zis.close();
					is.close();
				} catch (Exception ex) {
					// An entry that fails to parse fails the merge, as the plain file below does.
					cancel(false);
				}

				// The URI is reopened because the zip attempt consumed the first stream;
				// is.available() is taken as the total size handed to MergeInputStream.
				if( !isKML ) {
					InputStream is = context.getContentResolver().openInputStream(uri);
					MergeInputStream mis = new MergeInputStream(this, is, is.available());
					InputStreamReader isr = new InputStreamReader(mis, "UTF-8");

					Xml.parse(isr, fh);

					is.close();
				}
			}

			writer.write("\n</Document>\n</kml>");
		} catch (Exception e) {
			// A file that fails to open or parse, or a failed write, fails the merge: onCancelled
			// runs instead of the callback and removes the partial file.
			cancel(false);
		} finally {
			if( writer != null) {
				try { writer.flush(); writer.close(); } catch(Exception ex) {}
			}
		}

		return null;
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onPreExecute() {
		try {
			this.progressDialog = new ProgressDialog(this.context);
			this.progressDialog.setMessage( this.context.getString( R.string.msg_merging_files));
			this.progressDialog.setCancelable(false);
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setMax(100);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Passing null hides the counter text under the bar; this setter exists only from
				// Honeycomb on, hence the version check.
				this.progressDialog.setProgressNumberFormat(null);
			}

			// The dialog is not cancelable, so this button, handled by MergeCancelListener, is how
			// the user stops the merge.
			this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.context.getString( R.string.button_cancel), new MergeCancelListener(this));
			this.progressDialog.show();
		} catch( Exception e ) {
		}

		super.onPreExecute();
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	protected void onPostExecute(Void result) {
		try {
			this.progressDialog.dismiss();
		} catch( Exception e ) {
		}

		// This runs only when the task was not cancelled, so the callback is reached only by a
		// merge that no step marked as failed.
		if( this.callback != null) {
			this.callback.onMergeFilesCompleted();
		}

		super.onPostExecute(result);
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	protected void onProgressUpdate(String ... progress) {
		if( this.progressDialog != null) {
			try {
				// progress[0] sets the bar, an optional progress[1] sets the secondary bar and an
				// optional progress[2] sets the message; a value that is not an integer skips the
				// bars but still lets the message through.
				int pos1 = Integer.valueOf( progress[0]);
				this.progressDialog.setProgress( pos1);
				
				if( progress.length >  1) {
					int pos2 = Integer.valueOf( progress [1]);
					this.progressDialog.setSecondaryProgress( pos2);
				}
			} catch( Exception ex) {
			}
			
			if( progress.length >  2) {
				this.progressDialog.setMessage( progress [2]);
			}
		}

		super.onProgressUpdate(progress);
	}

	/**
	 * Gives other classes the dialog created in onPreExecute; it is null before onPreExecute has
	 * run.
	 */
	public static ProgressDialog getProgressDialog(MergesFilesAsyncTask mergesFilesAsyncTask) {
		return mergesFilesAsyncTask.progressDialog;
	}

	/**
	 * Exposes publishProgress, which AsyncTask keeps protected, to other classes; values must
	 * really be a String array, or the cast throws ClassCastException.
	 */
	public static void publishTaskProgress(MergesFilesAsyncTask mergesFilesAsyncTask, Object[] values) {
		mergesFilesAsyncTask.publishProgress((String[]) values);
	}

	/**
	 * Classe che definisce il callback da fare assumere alle classi che richiamano il task operatore
	 * per la copia di file kml in unico file 
	 */
	public interface MergeFilesCallback {
		public abstract void onMergeFilesCompleted();
	}
}
