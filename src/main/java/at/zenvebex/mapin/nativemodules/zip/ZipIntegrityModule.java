/*
 * Exposes a React Native method, module "ZipIntegrity", that recomputes each zip entry's CRC-32
 * from its decompressed data and compares it with the stored value. It resolves with an array of
 * {name, isCorrupt} maps in archive order, or rejects with ZIP_ERROR if the archive cannot be
 * opened.
 */
package at.zenvebex.mapin.nativemodules.zip;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipIntegrityModule extends ReactContextBaseJavaModule {

    public ZipIntegrityModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ZipIntegrity";
    }

    @ReactMethod
    public void checkZipFileIntegrity(String zipPath, Promise promise) {
        WritableArray result = Arguments.createArray();
        // Try-with-resources closes the archive on success and failure; an IOException here, such
        // as a missing path or an unreadable central directory, goes to the rejection below.
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            // Iterate through each entry in the zip file
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                WritableMap entryResult = Arguments.createMap();
                entryResult.putString("name", entry.getName());

                if (entry.isDirectory()) {
                    // Directories themselves don't have CRC information
                    entryResult.putBoolean("isCorrupt", false);
                } else {
                    try (InputStream inputStream = zipFile.getInputStream(entry)) {
                        CRC32 crc = new CRC32();
                        byte[] bytes = new byte[4096];
                        int read;

                        // read returns -1 at end of stream; the fixed 4096-byte buffer keeps
                        // memory use constant whatever the entry size.
                        while ((read = inputStream.read(bytes)) > 0) {
                            crc.update(bytes, 0, read);
                        }

                        // If the stored CRC is unknown, getCrc() returns -1, which never equals a
                        // CRC32 value, so that entry is reported as corrupt.
                        boolean isCorrupt = crc.getValue() != entry.getCrc();
                        entryResult.putBoolean("isCorrupt", isCorrupt);
                    } catch (IOException e) {
                        // A read failure marks only this entry corrupt and lets the loop continue
                        // with the next entry.
                        entryResult.putBoolean("isCorrupt", true);
                    }
                }

                result.pushMap(entryResult);
            }
            System.out.println("TestingResult: " + result.toString());
            promise.resolve(result);
        } catch (IOException e) {
            System.out.println("Error reading zip file: " + e.getMessage());
            e.printStackTrace();
            promise.reject("ZIP_ERROR", "Failed to read zip file", e);
        }
    }
}
