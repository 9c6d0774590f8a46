/*
 * Keeps one JSON object encrypted in the file MAPIN-OUT in the app's files directory.
 * writeDataFile serialises the object, encrypts the text with the given StringUtils and key, and
 * overwrites the file; readDataFile reads the bytes, decrypts them with the same key and parses
 * the JSON. Both hold OfflineMapActivity.sDataLock while touching the file, so the two do not
 * interleave on it.
 */
package at.zenvebex.android.utils;

import android.content.Context;

import at.zenvebex.mapin.OfflineMapActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSecureData {

	public static JSONObject readDataFile(Context ctx, String passwordInput,
			StringUtils encryption, SecretKey generatedKey) {
		JSONObject data = null;
		try {
			// read from file
			File input = new File(ctx.getFilesDir(), "MAPIN-OUT");
			if (input.exists()) {
				synchronized (OfflineMapActivity.sDataLock) {
					RandomAccessFile f = new RandomAccessFile(input, "r");
					byte[] bytes = new byte[(int) f.length()];
					f.readFully(bytes);
					f.close();
					String enc = new String(bytes);
					String dec = encryption.decrypt(generatedKey, enc);
					data = new JSONObject(dec);

				}
			}
		} catch (IOException e) {
		} catch (StringUtils.CryptoException e) {
		} catch (JSONException e) {
		}
		// A missing file, or an I/O, decryption or JSON error, leaves data null, so callers always
		// receive an object, empty in those cases.
		if (data == null) {
			data = new JSONObject();
		}
		return data;
	}

	public static void writeDataFile(Context ctx, String passwordInput,
			JSONObject data, StringUtils encryption, SecretKey generatedKey) {
		// A null object returns at once and leaves any existing file unchanged.
		if (data == null) {
			return;
		}
		try {
			File output = new File(ctx.getFilesDir(), "MAPIN-OUT");
			// write to file
			synchronized (OfflineMapActivity.sDataLock) {
				FileOutputStream fos = new FileOutputStream(output);
				String enc = encryption.encrypt(generatedKey, data.toString());
				fos.write(enc.getBytes());
				fos.close();
			}
		} catch (IOException e) {
		} catch (StringUtils.CryptoException e) {
		}
	}

}
