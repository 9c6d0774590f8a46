package at.zenvebex.android.operators;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class ExtractZipFileOperator extends
		AsyncTask<Void, Void, Void> {
	private String destinationDir;
	private String zipPath;
	/**
	 * data callback object
	 */
	private WeakReference<ExtractZipFileCallback> callback;

	public interface ExtractZipFileCallback {
		void onExtractZipFileCompleted();
	}

	/**
	 * destinationDir ends with the separator, as entry names are appended to it.
	 */
	public ExtractZipFileOperator(ExtractZipFileCallback callback, String zipPath, String destinationDir) {
		this.callback = new WeakReference<ExtractZipFileCallback>(callback);
		this.zipPath = zipPath;
		this.destinationDir = destinationDir;
	}

	@Override
	protected final Void doInBackground(Void... unused) {
		return this.extract();
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * notify the callback when extracting completed
	 */
	@Override
	protected final void onPostExecute(Void unused) {
		if (callback != null) {
			ExtractZipFileCallback actionBarActivity = callback.get();
			if (actionBarActivity != null) {
				actionBarActivity.onExtractZipFileCompleted();
			}
			callback = null;
		}
		super.onPostExecute(unused);
	}

	/**
	 * extract method, writes every file entry of the zip into the destination directory
	 * 
	 * @return Void
	 */
	private Void extract() {
		try {
			FileInputStream fis = new FileInputStream(zipPath);
			ZipInputStream zis = new ZipInputStream(
					new BufferedInputStream(fis));
			ZipEntry entry = null;
			byte[] buffer = new byte[1024];
			// Until no more entries found; directory entries are skipped.
			while ((entry = zis.getNextEntry()) != null) {
				String name = entry.getName();
				if (!entry.isDirectory()) {
					File target = new File(destinationDir + name);
					if (!isInsideDestination(target)) {
						zis.closeEntry();
						continue;
					}
					// We have a file to extract to the target dir, create the
					// target file
					File parent = target.getParentFile();
					if (parent != null && !parent.isDirectory()) {
						parent.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(target);
					int count = 0;
					while ((count = zis.read(buffer)) != -1) {
						// reading
						fos.write(buffer, 0, count);
					}
					fos.close();
					// For each entry to be extracted, we have to call
					// closeEntry, before getting the next entry.
					zis.closeEntry();

				}
			}
			// we are done with all the files close the zip file.
			zis.close();

		} catch (IOException e) {
		}
		return null;
	}

	private boolean isInsideDestination(File target) throws IOException {
		String base = new File(destinationDir).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}
}
