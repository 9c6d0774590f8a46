/*
 * Checks every entry of a zip archive by recomputing the CRC-32 of its uncompressed data and
 * comparing it with the CRC stored in the archive. It resolves with an array of {name, isCorrupt}
 * maps in the order the archive lists its entries. If the archive itself cannot be opened, the
 * promise rejects with ZIP_ERROR. A read failure inside one entry only marks that entry as
 * corrupt, so the remaining entries are still checked.
 */
package at.zenvebex.mapin.zip;

import androidx.annotation.NonNull;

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

    @ReactMethod
    public void checkZipFileIntegrity(String filePath, Promise promise) {
        WritableArray fileStatusArray = Arguments.createArray();

        try (ZipFile zipFile = new ZipFile(filePath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                WritableMap fileStatus = Arguments.createMap();
                fileStatus.putString("name", entry.getName());

                // Directories carry no data, so they are reported intact without reading anything.
                if (entry.isDirectory()) {
                    fileStatus.putBoolean("isCorrupt", false);
                } else {
                    // Recompute the CRC of the entry and compare it with the stored value
                    try (InputStream inputStream = zipFile.getInputStream(entry)) {
                        CRC32 crc = new CRC32();
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        // With a 4096-byte buffer, read returns 0 only at end of stream, where it
                        // returns -1, so testing > 0 ends the loop exactly there.
                        while ((bytesRead = inputStream.read(buffer)) > 0) {
                            crc.update(buffer, 0, bytesRead);
                        }
                        // getCrc returns -1 when the archive stores no CRC, and CRC32 values lie
                        // in 0 to 2^32-1, so such an entry is always reported as corrupt.
                        fileStatus.putBoolean("isCorrupt", crc.getValue() != entry.getCrc());
                    } catch (IOException e) {
                        fileStatus.putBoolean("isCorrupt", true);
                    }
                }
                fileStatusArray.pushMap(fileStatus);
            }
            System.out.println("TestingResult: " + fileStatusArray.toString());
            promise.resolve(fileStatusArray);
        } catch (IOException e) {
            System.out.println("Error reading zip file: " + e.getMessage());
            e.printStackTrace();
            promise.reject("ZIP_ERROR", "Failed to read zip file", e);
        }
    }

    @NonNull
    @Override
    public String getName() {
        return "ZipIntegrity";
    }
}
