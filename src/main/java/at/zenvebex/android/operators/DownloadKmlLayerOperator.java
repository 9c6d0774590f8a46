/*
 * Downloads one KML file from a URL into the app's private files directory as a background task,
 * showing a spinner dialog whose message reports size and percent while bytes arrive. onPreExecute
 * builds the dialog on the UI thread, and doInBackground streams the response into a file named by
 * the current time while updating the shared progress and sizeText fields. onProgressUpdate
 * rewrites the dialog text from those fields, and onPostExecute closes the dialog and hands the
 * file to the callback unless the task was cancelled.
 */
package at.zenvebex.android.operators;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import at.zenvebex.android.R;
import at.zenvebex.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import unnamed.CancelLayerDownloadListener;

@SuppressWarnings("deprecation")
public class DownloadKmlLayerOperator extends AsyncTask<Void, Void, Void> {
	private String url;
	/**
	 * Assigned on the background thread before connecting and read in onPostExecute, so it holds a
	 * path even when the server answered other than 200 and nothing was written.
	 */
	private File file;

	/**
	 * Percent of the content length received so far, written by doInBackground and read by
	 * onProgressUpdate on the UI thread.
	 */
	private int progress;
	/**
	 * Time of the last dialog text change, used to limit updates to one per 500 ms.
	 */
	private long lastUpdateTime = 0;
	private String sizeText = "";
	private ProgressDialog progressDialog;
    
    private final Context context;
	private final DownloadKmlLayerCallback callback;
    
	private final String tag = "DownloadKMLLayer";
	
	/**
	 * The url must not be null, since it is trimmed here.
	 */
	public DownloadKmlLayerOperator(Context context, String url, DownloadKmlLayerCallback callback) {
		this.url = url.trim();
		this.callback = callback;
		this.context = context;
		this.progress = 0;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// The millisecond timestamp keeps names distinct between downloads, giving names of
			// the form kmlayer_<millis>.kml.
			file = new File(context.getFilesDir(), "kmlayer_" + String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".kml");
			
			HttpURLConnection connection = null;
		    OutputStream output = null;
		    InputStream input = null;
		    
		    try {
		    	// urls should start with http:// https:// ... any protocols
		    	// at the least http:// should be there
		    	if(!(url.startsWith("http://") ||
		    			url.startsWith("https://") || url.startsWith("ftp://")))
		    		url = "http://" + url;
		    	
	            URL fileUrl = new URL(url);

	            connection = (HttpURLConnection)fileUrl.openConnection();
	            connection.connect();

	            // A status other than 200 ends the task before the file is opened; the finally
	            // block below still disconnects.
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	                return null;
	            }
	            
	            long fileSize = connection.getContentLength();
	            sizeText = Utils.readableFileSize(fileSize);
	            
	            byte data[] = new byte[2048];
	            long total = 0;
	            int count;
	            input = connection.getInputStream();
                output = new FileOutputStream(file);
	            
	            while ((count = input.read(data)) != -1) {
	            	total += count;
	                // Example: with a content length of 8192 bytes, the first 2048-byte read gives
	                // 2048 * 100 / 8192 = 25.
	                progress = (int)(total * 100 / fileSize);
	                publishProgress();
	                output.write(data, 0, count);
	            	
	                // Cancellation is checked only after the chunk is written, so a cancelled
	                // download leaves a partial file behind.
	                if(isCancelled()) {
	                	break;
	                }
	            }
	            
	            
	            if(!isCancelled()) {
	            	progress = 100;
	            }
			} catch (IOException e) {
				file.delete();
				return null;
			} finally {
	            // Runs on every exit from the inner try, including the early return for a non-200
	            // status.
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
	                // closing failed, nothing more to do
	            }
	        }
		} catch(Exception ex) {
			// download failed, the callback still gets the file
		}
		return null;
	}
	
    @Override
    protected void onPreExecute() {
    	progressDialog = new ProgressDialog(context);
    	progressDialog.setMessage(context.getString(R.string.message_downloadingKmlFile));
    	// Back cannot dismiss the dialog, so it stays until the negative button's listener or one
    	// of the task's callbacks closes it.
    	progressDialog.setCancelable(false);
    	progressDialog.setIndeterminate(true);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, 
    			context.getString(R.string.label_cancel), new CancelLayerDownloadListener(this));
    	progressDialog.show();
    	
    	super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	// AsyncTask calls this on the UI thread after doInBackground returns, and only when the
    	// task was not cancelled.
    	if(progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.dismiss();
    	}
    	
    	if(!isCancelled()) {
	    	if(callback != null) {
	    		callback.onCompleted(file);
	    	}
    	}
    	
        super.onPostExecute(result);
    }
    
    @Override
    protected void onCancelled() {
    	try {
	    	if(progressDialog != null && progressDialog.isShowing()) {
	        	progressDialog.dismiss();
	    	}
    	} catch(Exception ex) { /* nothing to do. just dismissing the progress dialog */ }
    	
        super.onCancelled();
    }
    
    @Override
    protected void onProgressUpdate(Void... values) {
    	long currTime = Calendar.getInstance().getTimeInMillis();
    	
    	if(progressDialog != null && progressDialog.isShowing()) {
    		// Passes at most once per 500 ms, but 0 and 100 always pass so the first and final
    		// values are shown.
    		if(currTime - lastUpdateTime > 500 || progress == 0 || progress == 100) {
				lastUpdateTime = currTime;
				progressDialog.setMessage(String.format(
		    			"%s(%s) %d%%", context.getString(R.string.message_downloading), sizeText, progress));
			}
    	}
    	
        super.onProgressUpdate(values);
    }

	public interface DownloadKmlLayerCallback {
		public void onCompleted(File file);
	}
}
