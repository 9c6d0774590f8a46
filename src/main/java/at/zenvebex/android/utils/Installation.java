/*
 * Gives each installation of the app a lasting identifier. On the first call it writes a random
 * UUID string to a file in the app's private files directory if that file is missing, then reads
 * the file back and keeps the text in a static cache. File access holds
 * OfflineMapActivity.sDataLock, the same lock the other data-file helpers use.
 */
package at.zenvebex.android.utils;

import android.content.Context;
import android.util.Log;

import at.zenvebex.mapin.OfflineMapActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {

	public final static String INSTALLATION = "MAPIN-INSTALLATION-ID";

	/**
	 * Once this is non-null, id returns it without reading the file again for the rest of the
	 * process.
	 */
	private static String cachedId;

	public static synchronized String id(Context context) {
		if (cachedId == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			try {
				// A new UUID is written only when no file exists, so the same value is returned on
				// later launches.
				if (!installation.exists()) {
					try {
						synchronized (OfflineMapActivity.sDataLock) {
							FileOutputStream fos = new FileOutputStream(
									installation);
							fos.write(UUID.randomUUID().toString().getBytes());
							fos.close();
						}
					} catch (IOException ioe) {
						Log.e("Installation", "Unable to write to file");
					}
				}
				cachedId = readIdFile(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return cachedId;
	}

	private static String readIdFile(File installation) {

		try {
			synchronized (OfflineMapActivity.sDataLock) {
				RandomAccessFile f = new RandomAccessFile(installation, "r");
				byte[] bytes = new byte[(int) f.length()];
				f.readFully(bytes);
				f.close();
				return new String(bytes);
			}
		} catch (IOException e) {
			Log.e("Installation", "Unable to read to file");
		}
		return "";
	}
}
