/*
 * Fetches the targets of a list of KML network links into a store folder taken from shared
 * preferences, reusing a stored copy while it is younger than the link's refresh interval, and
 * collects a FileOpen for each link that was reused or downloaded. doInBackground handles the
 * links one after another, naming each file from the href or from a Content-Disposition header,
 * and publishes progress scaled by the share of links reached so far. onProgressUpdate throttles
 * the dialog text, and onPostExecute passes the collected list to the callback or shows an error
 * toast when it is empty.
 */
package at.zenvebex.android.operators;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import at.zenvebex.android.R;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.KmlNetworkLink;
import at.zenvebex.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.CancelNetworkLinkDownloadListener;

@SuppressWarnings("deprecation")
public class DownloadKmlNetworkLinkOperator extends AsyncTask<Void, Void, Void> {
	/**
	 * Folder for every stored file, read from the pref_stored_paths preference with
	 * Default.STORE_PATH as fallback.
	 */
	private String storePath;
	private List<KmlNetworkLink> links;
	/**
	 * Filled on the background thread and read in onPostExecute; a link with no href, a non-200
	 * status or an IOException adds nothing.
	 */
	private List<FileOpen> results;
    
	private int progress;
	private long lastUpdateTime = 0;
	private String sizeText = "";
	private ProgressDialog progressDialog;
    
    private final Context context;
	private final DownloadKmlNetworkLinkCallback callback;
    
	private final String tag = "DownloadDataFile";
	
	public DownloadKmlNetworkLinkOperator(Context context, 
			List<KmlNetworkLink> links, DownloadKmlNetworkLinkCallback callback) {
		this.links = links;
		this.callback = callback;
		this.context = context;
		this.progress = 0;
		
		this.storePath = PreferenceManager
				.getDefaultSharedPreferences(context)
				.getString("pref_stored_paths", Default.STORE_PATH);

		results = new ArrayList<FileOpen>();
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Total link count, the divisor that turns each link's own percent into its share of
			// the whole.
			float progressRatio = (float)links.size();
			float completed = 0;
			for(KmlNetworkLink link: links) {
				if(isCancelled())
					break;
				// Counted before the null href check, so a skipped link still advances the scale
				// for later ones.
				completed++;
	
				String href = link.getHref();
				if(href == null)
					continue;
				String filename = href;
				if(href.toLowerCase().endsWith(".kml") || href.toLowerCase().endsWith(".kmz")) {
					int index = href.lastIndexOf("/");
					filename = href.substring(index + 1);
				} else {
					filename = URLEncoder.encode(href, "UTF-8");
				}
	
				filename = storePath + "/" + filename;
				
				File file = new File(filename);
				
				FileOpen fileOpen = new FileOpen(link);

				// reuse the stored file while it is still fresh
				if(file.exists() && file.isFile() && 
						(link.getRefreshInterval() == 0 || (Calendar.getInstance().getTimeInMillis() - file.lastModified()) < (link.getRefreshInterval() * 1000))) {
					fileOpen.setUri(context, Uri.fromFile(file));
					results.add(fileOpen);
					progress = 100;
					continue;
				}
	
				HttpURLConnection connection = null;
			    OutputStream output = null;
			    InputStream input = null;
			    
			    try {
			    	// urls should start with http:// https:// ... any protocols
			    	// at the least http:// should be there
			    	if(!(href.startsWith("http://") ||
			    			href.startsWith("https://") || href.startsWith("ftp://")))
			    	href = "http://" + href;
			    	
		            URL fileUrl = new URL(href);
		
		            connection = (HttpURLConnection)fileUrl.openConnection();
		            connection.connect();
		
		            // The continue still runs the finally block, so the connection is closed
		            // before the next link.
		            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
		                continue;
		            }
		            
		            long fileSize = connection.getContentLength();
		            
		            // the server may name the file differently
		            String disposition = connection.getHeaderField("Content-Disposition");
		            // The name is the second piece of the header split at '=', trimmed, so
		            // attachment; filename=c.kml gives c.kml.
		            if (disposition != null) {
		            	if (disposition.contains("=")) {
		            		try {
			            		filename = disposition.split("=")[1].trim();
			            		if(filename.length() > 0) {
			            			filename = storePath + "/" + filename;
			            			File compareFile = new File(filename);
			            			// Only a name that resolves inside the store folder and
			            			// differs from the href-derived path is taken; a fresh copy
			            			// under it is reused and the connection dropped, otherwise the
			            			// download is written there.
			            			if(isInsideFolder(new File(storePath + "/"), compareFile) &&
			            					!compareFile.getAbsolutePath().equals(file.getAbsolutePath())) {
			            				try {
			            					if(compareFile.exists() && compareFile.isFile() &&
			            							(link.getRefreshInterval() == 0 || (Calendar.getInstance().getTimeInMillis() - compareFile.lastModified()) < (link.getRefreshInterval() * 1000))) {
			            						fileOpen.setUri(context, Uri.fromFile(compareFile));
			            						results.add(fileOpen);
			            						progress = 100;
			            						connection.disconnect();
			            						continue;
			            					}
			            				} catch(Exception ex3) {
			            					// download it again below
			            				}
			            				file = compareFile;
			            			}
			            		}
		            		} catch(Exception ex2) {
		            			// keep the name taken from the link
		            		}
		            	}
		            }
		            
		            sizeText = Utils.readableFileSize(fileSize);
		            
		            byte data[] = new byte[2048];
		            long total = 0;
		            int count;
		            input = connection.getInputStream();
	                output = new FileOutputStream(file);
		            
		            while ((count = input.read(data)) != -1) {
		            	total += count;
		                // This link's integer percent times the share of links reached: with 2
		                // links, half of the first gives 50 * (1 / 2) = 25 and half of the second
		                // gives 50 * (2 / 2) = 50.
		                progress = (int)((total * 100 / fileSize) * (completed / progressRatio));
		                publishProgress();
		                output.write(data, 0, count);
		            	
		                // Cancelling mid-download removes the partial file.
		                if(isCancelled()) {
		                	file.delete();
		                	break;
		                }
		            }
		            
		            // Added once the read loop ends.
		            fileOpen.setUri(context, Uri.fromFile(file));
					results.add(fileOpen);
		            
		            if(!isCancelled()) {
		            	progress = 100;
		            }
				} catch (IOException e) {
	                // output is set only after the file was opened for writing, so a failure
	                // before that leaves an existing stored copy untouched.
	                if(output != null)
	                	file.delete();
	                continue;
				} finally {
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
		                // closing failed, go on with the next link
		            }
		        }
			}
		} catch(Exception ex) {
			// stop downloading the remaining links
		}
		return null;
	}
	
	/**
	 * Compares canonical paths, which resolve '..' and symbolic links, and adds a trailing
	 * separator so a folder /store does not accept /store2/x.kml. A path that cannot be resolved
	 * throws, and the caller then keeps the href-derived name.
	 */
	private static boolean isInsideFolder(File folder, File candidate) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if(!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return candidate.getCanonicalPath().startsWith(folderPath);
	}
	
    @Override
    protected void onPreExecute() {
    	progressDialog = new ProgressDialog(context);
    	progressDialog.setMessage(context.getString(R.string.message_downloading));
    	// Back cannot dismiss the dialog, so it stays until the negative button's listener or one
    	// of the task's callbacks closes it.
    	progressDialog.setCancelable(false);
    	progressDialog.setIndeterminate(true);
    	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, 
    			context.getString(R.string.label_cancel), new CancelNetworkLinkDownloadListener(this));
    	progressDialog.show();
    	
    	super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(Void result) {
    	// Runs on the UI thread after doInBackground returns, including when the outer catch
    	// stopped the loop early, and is skipped by AsyncTask when the task was cancelled.
    	if(progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.dismiss();
    	}
    	
    	if(!isCancelled()) {
    		// Results are delivered when at least one link was downloaded to its end or reused as
    		// a fresh stored copy, even if a later link failed.
    		if(results != null && results.size() > 0) {
			    	if(callback != null) {
			    		callback.onDownloadCompleted(results);
			    	}
    		} else {
    			Toast.makeText(context, context.getString(R.string.message_downloadError), Toast.LENGTH_SHORT).show();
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

	public interface DownloadKmlNetworkLinkCallback {
		public void onDownloadCompleted(List<FileOpen> openedFiles);
	}
}
