/*
 * Downloads one link into a local file on a background thread while a progress dialog shows the
 * percentage. onPreExecute shows the dialog. doInBackground completes the link, picks or reuses
 * the target FileOpen and copies the response in 2048-byte chunks. onPostExecute dismisses the
 * dialog and passes the FileOpen to the callback only when progress reached 100, and shows an
 * error toast otherwise. The progress field is the only signal from the background work to that
 * final step.
 */
package at.zenvebex.android.operators;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import at.zenvebex.android.R;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * Downloads a KML, KMZ or GPX link into the stored path and hands the file on as a FileOpen that
 * keeps the link as its href, so it can be reloaded from the net later.
 */
@SuppressWarnings("deprecation")
public class DownloadDataFileOperator extends AsyncTask<Void, Void, Void> {
	/**
	 * Not final because doInBackground may add a scheme; the completed link becomes the href of a
	 * newly made FileOpen.
	 */
	private String url;
	protected FileOpen fileOpen;

	/**
	 * Percentage from 0 to 100, written on the background thread and read by onProgressUpdate and
	 * onPostExecute.
	 */
	private int progress;
	/**
	 * Starts at 0 so the first progress update always passes the time check.
	 */
	private long lastUpdateTime = 0;
	private String sizeText = "";
	private ProgressDialog progressDialog;

	protected final Context context;
	private final DownloadDataFileCallback callback;

	public DownloadDataFileOperator(Context context, String url, DownloadDataFileCallback callback) {
		this(context, url, null, callback);
	}

	/**
	 * With a fileOpen the download overwrites that file; without one a file is made in the stored
	 * path.
	 */
	protected DownloadDataFileOperator(Context context, String url, FileOpen fileOpen, DownloadDataFileCallback callback) {
		this.context = context;
		this.url = url.trim();
		this.fileOpen = fileOpen;
		this.callback = callback;
		this.progress = 0;
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected Void doInBackground(Void... params) {
		HttpURLConnection connection = null;
		OutputStream output = null;
		InputStream input = null;

		try {
			// urls should start with http:// https:// ... any protocols
			// at the least http:// should be there
			if (!(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://")))
				url = "http://" + url;

			if (fileOpen == null) {
				// .kml, .kmz and .gpx links keep their last path segment; any other link is
				// URL-encoded whole into one name.
				String lower = url.toLowerCase();
				// Example: a link ending "/maps/Route.GPX" passes the lowercase test and keeps the
				// name "Route.GPX"; any other link is encoded, so its slashes become %2F and it
				// stays a single file name.
				String filename = lower.endsWith(".kml") || lower.endsWith(".kmz") || lower.endsWith(".gpx")
						? url.substring(url.lastIndexOf("/") + 1) : URLEncoder.encode(url, "UTF-8");

				String storePath = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_stored_paths", Default.STORE_PATH);
				File file = new File(storePath, filename);
				// Creates the stored-path folder if it does not exist yet.
				file.getParentFile().mkdirs();

				fileOpen = new FileOpen(file);
				// The href is only set on a newly made FileOpen; a FileOpen passed to the
				// constructor keeps its own.
				fileOpen.setHref(url);
			}

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.connect();

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// Any answer other than 200 ends the task with progress still 0, so onPostExecute
				// shows the error toast.
				return null;
			}

			// getContentLength returns -1 when the server sends no length.
			long fileSize = connection.getContentLength();
			sizeText = Utils.readableFileSize(fileSize);

			byte data[] = new byte[2048];
			long total = 0;
			int count;
			input = connection.getInputStream();
			// "wt" truncates, so a shorter reload leaves none of the old file behind.
			output = context.getContentResolver().openOutputStream(fileOpen.getUri(), "wt");

			while ((count = input.read(data)) != -1) {
				total += count;
				// Without a Content-Length the percentage stays 0 until the end.
				if (fileSize > 0) {
					// Example: 1024 of 4096 bytes gives 25; because total is a long, total × 100
					// does not overflow for large files.
					progress = (int) (total * 100 / fileSize);
				}
				// One update request is sent per chunk; onProgressUpdate limits how often the
				// dialog is redrawn.
				publishProgress();
				output.write(data, 0, count);

				// cancel(true) from the dialog button sets this flag, so the loop stops after the
				// current chunk has been written.
				if (isCancelled()) {
					break;
				}
			}

			if (!isCancelled()) {
				// Marks the copy complete; a cancelled run stays below 100 unless the last chunk
				// already brought it there.
				progress = 100;
			}
		} catch (Exception e) {
			// download failed, onPostExecute tells the user
		} finally {
			// Also runs after the early return for a non-200 answer.
			try {
				if (connection != null) {
					connection.disconnect();
				}
				if (output != null) {
					output.flush();
					output.close();
				}
				if (input != null) {
					input.close();
				}
			} catch (IOException ex) {
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		// If the dialog cannot be built or shown, the failure is swallowed and the download runs
		// without it; the other callbacks check progressDialog for null and isShowing.
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getString(R.string.message_downloading));
			// Neither the back key nor an outside touch closes the dialog; only the Cancel button
			// stops the download.
			progressDialog.setCancelable(false);
			// The spinner never shows a bar; the user sees progress only through the message text.
			progressDialog.setIndeterminate(true);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, context.getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// cancel(true) also interrupts the background thread, and AsyncTask then calls
					// onCancelled instead of onPostExecute, so no toast or callback follows a
					// cancel.
					cancel(true);
				}
			});
			progressDialog.show();
		} catch (Exception e) {
		}

		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}

		// Only a download read to its end is handed on.
		if (progress >= 100) {
			if (callback != null) {
				callback.onDownloadCompleted(fileOpen);
			}
		} else {
			Toast.makeText(context, context.getString(R.string.message_downloadError), Toast.LENGTH_SHORT).show();
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception ex) {
		}

		super.onCancelled();
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		long currTime = Calendar.getInstance().getTimeInMillis();

		if (progressDialog != null && progressDialog.isShowing()) {
			// Redraws at most every 500 ms, but 0 and 100 are always shown.
			if (currTime - lastUpdateTime > 500 || progress == 0 || progress == 100) {
				lastUpdateTime = currTime;
				// The message is the downloading string, then the readable size in parentheses,
				// then the percentage with a percent sign.
				progressDialog.setMessage(String.format("%s(%s) %d%%", context.getString(R.string.message_downloading), sizeText, progress));
			}
		}

		super.onProgressUpdate(values);
	}

	/**
	 * Called on the main thread from onPostExecute with the written FileOpen, and only when
	 * progress reached 100.
	 */
	public interface DownloadDataFileCallback {
		public void onDownloadCompleted(FileOpen fileOpen);
	}
}
