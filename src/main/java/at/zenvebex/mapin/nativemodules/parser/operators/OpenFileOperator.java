/*
 * Imports a map file in the background with AsyncTask. doInBackground registers the FileOpen with
 * a KMLHelper, then reads the file in one of three ways: as a ZIP archive (KML entries are parsed
 * from memory, other entries are written under storedPath/<name without extension>), as plain KML
 * when the stream yields no ZIP entries, or directly as GPX. Each parse reads through
 * ProgressFilterInputStream, whose percentages onProgressUpdate forwards to the dialog and the
 * callback. Errors and OutOfMemoryError are kept in fields, and onPostExecute reports them on the
 * UI thread through the completed or failed callback, then clears the static OPENING flag.
 */
package at.zenvebex.mapin.nativemodules.parser.operators;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import at.zenvebex.mapin.nativemodules.parser.data.KMLHelper;
import at.zenvebex.mapin.nativemodules.parser.data.XMLHandleStatus;
import at.zenvebex.mapin.nativemodules.parser.entity.FileOpen;
import at.zenvebex.android.entity.KmlNetworkLink;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class OpenFileOperator extends AsyncTask<Void, Integer, Void> {
    private final String TAG = "OpenFile";

    public interface OpenFileCallback {
        public void onOpenFileCompleted(FileOpen fileOpen, int numberOfPlacemarkImported, List<KmlNetworkLink> kmlNetworkLinks);

        public void onOpenFileFailed(FileOpen fileOpen, String message, int numberOfPlacemarkImported);

        public void onOpenFileCanceled();

        public void onOpenFileUpdateProgress(int progress);
    }

    private ProgressDialog progressDialog;
    private KMLHelper kmlHelper;

    private final Context context;
    private OpenFileCallback openFileCallback;

    private String storedPath;
    private final FileOpen fileOpen;
    private String errorMessage;
    private int numOfPlacemark;
    private boolean outOfMemoryError;
    private XMLHandleStatus xmlHandleStatus;
    /**
     * Static, so it is shared by every instance. It is set at the start of doInBackground and
     * cleared only in onPostExecute. A task that finds it set waits a single 200 ms pause and then
     * continues, whether or not the other task has finished.
     */
    private static boolean OPENING = false;

    public OpenFileOperator(Context context, KMLHelper kmlHelper, String storedPath, final FileOpen fileOpen,
                            OpenFileCallback openFileCallback) {
        this.context = context;
        this.kmlHelper = kmlHelper;
        this.storedPath = storedPath;
        this.fileOpen = fileOpen;
        this.openFileCallback = openFileCallback;

        // Filled in by kmlHelper.openFile with the placemark count and network links, which
        // onPostExecute reads once the background work ends.
        this.xmlHandleStatus = new XMLHandleStatus();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (OPENING) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }
        OPENING = true;
        // The result fields are reset before any parsing, so a failure reported later comes only
        // from this run.
        errorMessage = null;
        outOfMemoryError = false;
        long startTime = Calendar.getInstance().getTimeInMillis();
        try {
            if (fileOpen != null) {
                if (kmlHelper == null) {
                    kmlHelper = new KMLHelper(context);
                }
                // When the same file was opened before, its earlier data is cleared before the
                // file is registered again.
                if (kmlHelper.fileOpened(fileOpen)) {
                    kmlHelper.clearData(fileOpen);
                }
                kmlHelper.addFileOpen(this.fileOpen);

                // GPX files skip the ZIP attempt and are parsed straight from the stream.
                if (fileOpen.getType() != FileOpen.TYPE.GPX) {
                    InputStream is = context.getContentResolver().openInputStream(fileOpen.getUri());
                    // For plain KML data, getNextEntry returns null on the first call, so the loop
                    // never runs and isZip stays false.
                    ZipInputStream zipIn = new ZipInputStream(is);
                    ZipEntry entry;
                    File dir = new File(storedPath + "/" + fileOpen.getNameNoExt() + "/");
                    boolean isZip = false;
                    while ((entry = zipIn.getNextEntry()) != null) {
                        isZip = true;
                        File file = new File(dir, entry.getName());
                        // skip entries that would end up outside the target folder
                        if (!file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                            // Any unread bytes of a skipped entry are passed over by the next
                            // getNextEntry call.
                            continue;
                        }
                        if (!entry.isDirectory()) {
                            // The extension check ignores case, so "doc.KML" is parsed. KML
                            // entries are parsed, not written to disk.
                            if (entry.getName().toLowerCase().endsWith(".kml")) {
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] buffer = new byte[1024];
                                // Buffers the whole entry in memory. If the task is cancelled, the
                                // loop stops early and only the bytes read so far are parsed.
                                do {
                                    int count = zipIn.read(buffer);
                                    if (count == -1) {
                                        break;
                                    }
                                    baos.write(buffer, 0, count);
                                } while (!this.isCancelled());
                                InputStream fait = new ByteArrayInputStream(baos.toByteArray());
                                // Exact byte count of the buffered entry, so progress for a zipped
                                // KML uses a true size rather than an available() estimate.
                                int available = baos.size();
                                baos.flush();
                                baos.close();
                                System.gc();
                                Runtime.getRuntime().gc();

                                ProgressFilterInputStream pfts = new ProgressFilterInputStream(fait, available);
                                InputStreamReader isr = new InputStreamReader(pfts, "UTF-8");

                                // Each KML entry overwrites errorMessage, so an archive with
                                // several KML files reports only the result of the last one
                                // parsed.
                                errorMessage = kmlHelper.openFile(storedPath, isr, this.fileOpen, this.xmlHandleStatus);
                                fait.close();
                                pfts.close();
                            } else {
                                // Other entries keep their archive path under dir. For example,
                                // "images/icon.png" becomes dir/images/icon.png, and missing
                                // parent folders are created first.
                                if (!file.getParentFile().exists()) {
                                    file.getParentFile().mkdirs();
                                }
                                byte[] buffer = new byte[2048];
                                FileOutputStream fos = new FileOutputStream(file);
                                BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);
                                int len = 0;
                                while ((len = zipIn.read(buffer, 0, buffer.length)) != -1) {
                                    bos.write(buffer, 0, len);
                                }
                                bos.flush();
                                bos.close();
                            }
                        } else {
                            // Directory entries only create folders; no data is read for them.
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                        }
                    }
                    zipIn.close();
                    is.close();

                    if (!isZip) { // no zip entries: the file is a plain KML
                        // The first stream was consumed by ZipInputStream, so the URI is opened
                        // again to parse from the start.
                        InputStream is2 = context.getContentResolver().openInputStream(fileOpen.getUri());
                        // available() is only an estimate of the remaining bytes. If it is too
                        // small, progress reaches 100 early and stays there.
                        ProgressFilterInputStream pfts = new ProgressFilterInputStream(is2, is2.available());
                        InputStreamReader isr = new InputStreamReader(pfts, "UTF-8");

                        errorMessage = kmlHelper.openFile(storedPath, isr, this.fileOpen, this.xmlHandleStatus);
                        is2.close();

                        pfts.close();
                    }
                } else {
                    InputStream gis = context.getContentResolver().openInputStream(fileOpen.getUri());
                    // Uses the same available() size estimate as the plain KML branch.
                    ProgressFilterInputStream progress = new ProgressFilterInputStream(gis, gis.available());
                    InputStreamReader gisi = new InputStreamReader(progress, "UTF-8");
                    errorMessage = kmlHelper.openFile(storedPath, gisi, this.fileOpen, this.xmlHandleStatus);
                    gis.close();
                    progress.close();
                }
                numOfPlacemark = this.xmlHandleStatus.getNumberOfPlacemarkImported();
            }
        } catch (OutOfMemoryError error) {
            outOfMemoryError = true;
        } catch (Exception e) {
            // A message already returned by openFile is kept. Otherwise the exception's message is
            // used, falling back to toString() when the message is null.
            if (errorMessage == null) {
                errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
            }
        }

        // On cancellation, AsyncTask calls onCancelled instead of onPostExecute, so no completion
        // or failure callback is sent.
        if (this.isCancelled()) {
            return null;
        }

        try {
            if (kmlHelper == null) {
                kmlHelper = new KMLHelper(context);
            }
            if (this.isCancelled()) {
                return null;
            }
        } catch (OutOfMemoryError error) {
            outOfMemoryError = true;
        } catch (Exception e) {
            if (errorMessage == null) {
                errorMessage = e.getMessage();
            }
        }

        return null;
    }

    /**
     * Tracks read calls, not bytes. On the first call, maximum becomes fileLength divided by the
     * caller's buffer size. For example, fileLength 81920 with an 8192-char-sized byte buffer
     * gives maximum 10, so each read adds 10 percent.
     */
    private class ProgressFilterInputStream extends FilterInputStream {
        private long fileLength;
        private int counter = 0;
        private int maximum = 100;

        public ProgressFilterInputStream(InputStream in, long available) {
            super(in);
            fileLength = available;
        }

        @Override
        public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
            // Uses buffer.length, not byteCount, and only on the first call, so the step size is
            // fixed from the first buffer.
            if (counter == 0 && buffer.length > 0) {
                maximum = (int) (fileLength / buffer.length);
            }
            // Avoids division by zero when the size estimate is smaller than one buffer or is
            // zero. Progress then jumps to 100 on the second read.
            if (maximum == 0) maximum = 1;
            // Rounding maximum down and the end-of-stream read take the count past it; 100 caps it.
            publishProgress(Math.min(100, counter++ * 100 / maximum));
            return super.read(buffer, byteOffset, byteCount);
        }
    }

    @Override
    protected void onCancelled() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(final Void v) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }

        if (openFileCallback != null) {
            // Success needs both conditions: no recorded message and no OutOfMemoryError.
            if (errorMessage == null && !outOfMemoryError) {
                openFileCallback.onOpenFileCompleted(fileOpen, numOfPlacemark, xmlHandleStatus.getNetworkLinks());
            } else {
                String error;
                // A failure with no message can only come from the OutOfMemoryError flag, so the
                // generic size message is used.
                if (errorMessage == null) {
                    error = "The file is too large. Please choose a different file!";
                } else {
                    error = errorMessage;
                }
                openFileCallback.onOpenFileFailed(fileOpen, error, numOfPlacemark);
            }
        }
        // The callback is dropped and OPENING is cleared, so a task started next does not wait its
        // 200 ms pause.
        openFileCallback = null;
        OPENING = false;
        super.onPostExecute(v);
    }

    @Override
    protected void onProgressUpdate(final Integer... values) {
        super.onProgressUpdate(values);
        // publishProgress sends a single percentage, which is 0 to 100 because of the cap in
        // ProgressFilterInputStream.
        int progress = values[0];
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
        openFileCallback.onOpenFileUpdateProgress(progress);
    }
}
