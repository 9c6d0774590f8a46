/*
 * Loads one file into a KMLHelper on a background thread while a progress dialog is shown. Any
 * data the helper already holds for the same file is cleared first. GPX is then parsed directly,
 * while other types are read as a zip archive whose .kml entries are parsed and whose other
 * entries are extracted under outputDir; when no entry is found, the whole stream is parsed
 * instead. Errors are collected in errorMessage and outOfMemory, and onPostExecute reports to the
 * callback either success, with the imported count and network links, or failure. The static
 * accessors give other classes the task's private state and its protected publishProgress.
 */
package at.zenvebex.android.operators;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.data.XMLHandleStatus;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.FileOpen.TYPE;
import at.zenvebex.android.entity.KmlNetworkLink;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import unnamed.OpenCancelListener;
import unnamed.OpenInputStream;

/**
 * Task che esegue in modo asincrono l'apertura del file KML
 */
public class OpenFileOperator extends AsyncTask<Void, Integer, Void> {
	@SuppressWarnings("unused")
	private final String tag = "OpenFile";

	private KMLHelper helper;
	private String outputDir;
	private final FileOpen fileOpen;
	private final Context context;

	private OpenFileCallback callback;
	private XMLHandleStatus status;

	private ProgressDialog progressDialog;

	private String errorMessage;
	private int importedCount;
	private boolean outOfMemory;

	/**
	 * Costruttore
	 * 
	 * @param context
	 * @param fileOpen
	 * @param callback
	 */
	public OpenFileOperator(Context context, KMLHelper helper, String outputDir, FileOpen fileOpen, OpenFileCallback callback) {
		super(); 

		this.context = context;
		this.helper = helper;
		this.outputDir = outputDir;
		this.fileOpen = fileOpen;
		this.callback = callback;

		this.status = new XMLHandleStatus();
	}

	/**
	 * This flag is shared by every instance: it is set when a task starts its work and cleared in
	 * onPostExecute.
	 */
	private static boolean running = false;

	@Override
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	protected Void doInBackground(Void... params) {
		// wait briefly if another file is being opened
		if( running) {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		}
		// The wait is a single 200 ms pause; the task goes on and sets the flag whether or not the
		// other one has finished.
		running = true;

		this.errorMessage = null;
		this.outOfMemory = false;

		long initTime = Calendar.getInstance().getTimeInMillis();

		try {
			if( this.fileOpen != null) {
				if( this.helper == null ) this.helper = new KMLHelper( this.context);

				// Reopening a file the helper already holds clears its old data first, so the
				// content is not added twice.
				if( this.helper.fileOpened( this.fileOpen)) {
					this.helper.clearData( this.fileOpen);					
				}

				this.helper.addFileOpen( this.fileOpen);	

				// GPX is parsed straight from the stream; any other type is first tried as a zip
				// archive.
				if( this.fileOpen.getType() != TYPE.GPX) {
					InputStream is = this.context.getContentResolver().openInputStream(this.fileOpen.getUri());

					ZipInputStream zis = new ZipInputStream(is);
					ZipEntry ze = null;

					// Extracted entries go into a subfolder of outputDir given by the file's
					// getNameNoExt value.
					File dirOutput = new File( this.outputDir + "/" + this.fileOpen.getNameNoExt() + "/");

					boolean isKML = false;
					while ((ze = zis.getNextEntry()) != null) {
						File fileoutput = new File(dirOutput, ze.getName());

						if( !ze.isDirectory()) {
							// Each .kml entry is parsed in turn, so errorMessage ends up holding
							// the result of the last one.
							if( ze.getName().toLowerCase().endsWith(".kml")) {
								ByteArrayOutputStream bos = new ByteArrayOutputStream();

								byte[] buffer = new byte[1024];
								int len;
								while ((len = zis.read(buffer)) != -1) {
									bos.write(buffer, 0, len);

									if( this.isCancelled()) {
										break;
									}
								}

								// toByteArray copies the data, so dropping bos and buffer before
								// the collection requests below lets their memory be reclaimed
								// while the copy is parsed.
								ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());

								int totalSize = bos.size();
								bos.flush();
								bos.close();
								bos = null;

								buffer = null;

								System.gc();
								Runtime.getRuntime().gc();

								OpenInputStream ois = new OpenInputStream(this, bis, totalSize);
								InputStreamReader isr = new InputStreamReader(ois, "UTF-8");

								this.errorMessage = helper.openFile(this.outputDir, isr, this.fileOpen, this.status);

								bis.close();
								ois.close();
							} 
							// entries pointing outside the output directory are not extracted
							else if( isInsideDirectory(dirOutput, fileoutput)) {
								// verify path file and create directory
								if( !fileoutput.getParentFile().exists() ) {
									fileoutput.getParentFile().mkdirs();
								}

								int BUFFER = 2048;
								byte buff[] = new byte[BUFFER];

								FileOutputStream fos = new FileOutputStream(fileoutput);
								BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

								// write file
								int count = -1;
								// Reading stops at the end of the current entry, not the whole
								// archive, because ZipInputStream reports -1 at each entry
								// boundary.
								while ((count = zis.read(buff, 0, BUFFER)) != -1) {
									dest.write(buff, 0, count);
								}

								// close file and other
								dest.flush();
								dest.close();
							}
						}
						else {
							// create directory if not exists
							if( isInsideDirectory(dirOutput, fileoutput) && !fileoutput.exists()) {
								fileoutput.mkdirs();
							}
						}

						// any entry marks the file as an archive, so it is not read again as plain kml
						isKML = true;
					}
					zis.close();
					is.close();

					// When the data yields no zip entry, the URI is reopened, since the first
					// stream was consumed, and parsed as plain KML with is.available() as its
					// size.
					if( !isKML) {
						is = this.context.getContentResolver().openInputStream(this.fileOpen.getUri());
						OpenInputStream ois = new OpenInputStream( this, is, is.available());
						InputStreamReader isr;
						isr = new InputStreamReader( ois, "UTF-8" );

						this.errorMessage = helper.openFile(this.outputDir, isr, this.fileOpen, this.status);

						is.close();
						ois.close();
					}
				} 
				else {
					InputStream is = this.context.getContentResolver().openInputStream(this.fileOpen.getUri());
					OpenInputStream ois = new OpenInputStream( this, is, is.available());
					InputStreamReader isr;
					isr = new InputStreamReader( ois, "UTF-8" );

					this.errorMessage = helper.openFile(this.outputDir, isr, this.fileOpen, this.status);

					is.close();
					ois.close();
				}

				// The count is read even when openFile returned an error message, so a failed open
				// still reports how many placemarks the status recorded.
				this.importedCount = this.status.getNumberOfPlacemarkImported();
			}
		} catch( OutOfMemoryError ex) {
			// Catching the error lets the task still reach onPostExecute, which then reports
			// failure with the generic message.
			this.outOfMemory = true;
		} catch( Exception ex) {
			// A message set by openFile before the exception is kept; an exception without a
			// message falls back to its toString.
			if( this.errorMessage == null) {
				this.errorMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
			}
		}

		// For a cancelled task, AsyncTask runs onCancelled instead of onPostExecute, so the
		// callback is not called.
		if( this.isCancelled()) return null;

		try {
			if( this.helper == null ) this.helper = new KMLHelper( this.context);

			if( this.isCancelled()) return null;

		} catch( OutOfMemoryError ex) {
			this.outOfMemory = true;
		} catch( Exception ex) {
			if( this.errorMessage == null) {
				this.errorMessage = ex.getMessage();
			}
		}

		return null;
	}

	private static boolean isInsideDirectory(File directory, File file) throws java.io.IOException {
		// Canonical paths resolve ../ segments and links first. With directory /out/a, entry
		// ../b.png becomes /out/b.png and is refused. The appended separator also refuses
		// /out/ab/c.png, which shares the prefix /out/a.
		return file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator);
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onPreExecute() {
		try {
			this.progressDialog = new ProgressDialog(context);

			// check null
			if( this.fileOpen != null) {
				this.progressDialog.setMessage (String.format( this.context.getString( R.string.msg_opening_file), this.fileOpen.getFileName()));
			}			

			this.progressDialog.setCancelable(false);
			this.progressDialog.setIndeterminate(false);
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				this.progressDialog.setProgressNumberFormat(null);
			}

			this.progressDialog.setMax(100);
			// The dialog is not cancelable, so this button, handled by OpenCancelListener, is how
			// the user stops the task.
			this.progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, this.context.getString( R.string.button_cancel), new OpenCancelListener(this));
			this.progressDialog.show();
		} catch( Exception e ) {
		}

		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		try {
			// close the dialog if open
			if( this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		super.onCancelled();
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	protected void onPostExecute(Void result) {
		try {
			if( this.progressDialog != null && this.progressDialog.isShowing()) {
				this.progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		if( this.callback != null) {
			// Success needs both no error message and no out-of-memory; otherwise the failure path
			// uses the resource message when no specific text was recorded.
			if( this.errorMessage == null && !this.outOfMemory ) {
				this.callback.onOpenFileCompleted(this.fileOpen, this.importedCount, this.status.getNetworkLinks());
			} else { 
				this.callback.onOpenFileFailed( this.fileOpen, this.errorMessage != null ? this.errorMessage : this.context.getString( R.string.msg_open_file_failed), this.importedCount);
			}
		}
		// Dropping the reference stops the task from holding the caller once it has reported.
		this.callback = null;

		running = false;

		super.onPostExecute(result);
	}

	@Override
	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
	 */
	protected void onProgressUpdate(Integer... progress2) {
		super.onProgressUpdate(progress2);

		// Only the first value is used, read as a position on the dialog's 0 to 100 scale.
		int pos = progress2[0];
		if( this.progressDialog != null) this.progressDialog.setProgress( pos);
	}

	/**
	 * These static accessors let code outside this class read and change the task's private
	 * fields; setHelper returns the helper it stores and clearCallback always returns null.
	 */
	public static KMLHelper getHelper(OpenFileOperator operator) {
		return operator.helper;
	}

	public static KMLHelper setHelper(OpenFileOperator operator, KMLHelper helper) {
		operator.helper = helper;
		return helper;
	}

	public static void publishTaskProgress(OpenFileOperator operator, Object[] values) {
		// values must really be an Integer array, or the cast throws ClassCastException.
		operator.publishProgress((Integer[]) values);
	}

	public static Context getContext(OpenFileOperator operator) {
		return operator.context;
	}

	public static XMLHandleStatus getStatus(OpenFileOperator operator) {
		return operator.status;
	}

	public static FileOpen getFileOpen(OpenFileOperator operator) {
		return operator.fileOpen;
	}

	public static OpenFileCallback getCallback(OpenFileOperator operator) {
		return operator.callback;
	}

	public static OpenFileCallback clearCallback(OpenFileOperator operator) {
		operator.callback = null;
		return null;
	}

	public static ProgressDialog getProgressDialog(OpenFileOperator operator) {
		return operator.progressDialog;
	}

	/**
	 * Classe che definisce il callback da fare assumere alle classi che richiamano il task operatore
	 * per la lettura del file kml e salvataggio full documents
	 */
	public interface OpenFileCallback {
		public abstract void onOpenFileCompleted(FileOpen fileOpen, int placemarkImported, List<KmlNetworkLink> networkLinks);
		public abstract void onOpenFileFailed(FileOpen fileOpen, String errorMessage, int placemarkImported);
		public abstract void onOpenFileCanceled();
	}
}
