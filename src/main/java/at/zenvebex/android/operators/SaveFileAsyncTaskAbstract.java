/*
 * Exports one stored map file from a SQLite database to a target URI as GPX, KML or KMZ, while the
 * AsyncTask callbacks run a delayed progress dialog and clean up afterwards. The protected
 * saveKMLFile writes the whole document into a temp file under sGeoPath. For KML, writeFeatures
 * walks the folder tree recursively and hands each folder's placemarks to writePlacemarks, and
 * both add image and icon references to two lists shared across the export. When either list is
 * non-empty or the target is KMZ, the text and those media are zipped into a second temp file, and
 * whichever temp file exists is then copied to the URI. onPostExecute or onCancelled deletes both
 * temp files through the fields they share with saveKMLFile.
 */
package at.zenvebex.android.operators;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.ContextCompat;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.ExtendedDataItem;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.FileOpen.TYPE;
import at.zenvebex.android.entity.StyleIcon;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.android.utils.ImageUtils;
import at.zenvebex.android.utils.PlacemarkUtils;
import at.zenvebex.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Takes no input, publishes String progress messages and returns no result. Its fields are shared
 * between the worker thread, which runs saveKMLFile and sets the temp file references, and the
 * UI-thread callbacks, which read those references to delete the files. An AsyncTask instance runs
 * at most once, so each instance tracks exactly one export.
 */
public abstract class SaveFileAsyncTaskAbstract extends AsyncTask<Void, String, Void> {

    private final String tag = "saveKMLFile";
    /**
     * Created in onPreExecute but only shown from onProgressUpdate. It stays null if creation
     * threw; dismissProgressDialog checks for that and onProgressUpdate swallows the resulting
     * exception.
     */
    private ProgressDialog progressDialog;
    /**
     * Set at the start of saveKMLFile, before any writer is opened, so the cleanup callbacks can
     * find and delete it even if writing fails at once.
     */
    private File tempKmlFile = null;
    /**
     * Stays null when no zip is built. saveKMLFile tests it for null and existence to choose
     * between copying the zip and copying the plain text.
     */
    private File tempKmzFile = null;
    /**
     * Used for the dialog and for the progress strings of writePlacemarks and writeFeatures, which
     * receive no Context parameter of their own. saveKMLFile uses its own ctx argument instead.
     */
    private Context context;
    /**
     * Wall-clock milliseconds taken in onPreExecute. It is the base for the half-second delay
     * before the dialog may appear.
     */
    private long startTime = 0;

    /**
     * The stored context must be able to host a dialog window. A context that cannot makes show()
     * throw, and onProgressUpdate swallows that throw, so the export still runs without a visible
     * dialog.
     */
    public SaveFileAsyncTaskAbstract(Context ctx) {
        this.context = ctx;
    }

    /**
     * AsyncTask calls either onCancelled or onPostExecute, never both, so each one deletes the
     * temp files and dismisses the progress dialog.
     */
    @Override
    protected void onCancelled() {

        // This is null when the task is cancelled before saveKMLFile has run, for example by a
        // cancel issued before the worker started.
        if (tempKmlFile != null && tempKmlFile.exists()) {
            tempKmlFile.delete();
        }

        // Null whenever no zip was started, which is the normal case for GPX and for KML without
        // media.
        if (tempKmzFile != null && tempKmzFile.exists()) {
            tempKmzFile.delete();
        }
        dismissProgressDialog();

        super.onCancelled();
    }

    /**
     * Dismissing a dialog whose window has already gone can throw. The catch keeps cleanup from
     * failing, so temp-file deletion in the callers still completes whatever order the steps run
     * in.
     */
    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the UI thread for each publishProgress call. The dialog is shown only once at least
     * 500 ms have passed since onPreExecute, so short exports never flash it. Example: start at
     * 10000, an update at 10300 leaves it hidden because 10300 < 10500, and an update at 10600
     * shows it. If no update arrives after the 500 ms mark, the dialog never appears.
     */
    @Override
    protected void onProgressUpdate(String... values) {

        try {
            if (!progressDialog.isShowing()) {
                Calendar c = Calendar.getInstance();
                // Despite its name, this holds the earliest time at which showing is allowed, not
                // a duration.
                long elapsedTime = 500 + startTime;
                long nowTime = c.getTimeInMillis();
                if (nowTime >= elapsedTime) {
                    progressDialog.show();
                }
            }

            // The message is updated even while hidden, so the dialog opens with the latest text.
            // Every caller passes exactly one string.
            progressDialog.setMessage(values[0]);
        } catch (Exception e) {

        }
        // The call sits outside the try, so the superclass hook runs even when the dialog calls
        // throw.
        super.onProgressUpdate(values);
    }

    /**
     * Runs on the UI thread before the background work. It records the start time and builds the
     * dialog without showing it, leaving the show decision to onProgressUpdate.
     */
    @Override
    protected void onPreExecute() {

        Calendar c = Calendar.getInstance();
        startTime = c.getTimeInMillis();
        try {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setMessage(this.context.getString(R.string.msg_please_wait));
            // Back and outside touches do not close the dialog, so the Cancel button is the only
            // way the user can stop the export from it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // cancel(true) also interrupts the worker thread. The export loops stop by polling
            // isCancelled, and afterwards onCancelled runs instead of onPostExecute. Pressing a
            // dialog button also closes the dialog.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getString(R.string.str_cancel),
                    (dialog, which) -> cancel(true)
            );
        } catch (Exception e) {
        }

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {

        // By this point the data has been copied to the target URI, so the temp files hold only
        // duplicates and are removed.
        if (tempKmlFile != null && tempKmlFile.exists()) {
            tempKmlFile.delete();
        }

        if (tempKmzFile != null && tempKmzFile.exists()) {
            tempKmzFile.delete();
        }
        dismissProgressDialog();

        super.onPostExecute(result);
    }

    /**
     * Builds the export in a temp file, zips it when needed, then copies the result to fileOpen's
     * URI. The order matters: the text file is closed before it is zipped, and both temp files
     * exist before the copy. An error while building or copying cancels the task, so no partial
     * build is copied. A cancel skips the final copy, but a copy once started runs to its end.
     */
    protected void saveKMLFile(Context ctx, KMLHelper kmlDB, FileOpen fileOpen, String sGeoPath, boolean bForceAltitudeFromDEM) {

        String sKMLPath = null;
        Calendar c = null;
        FileWriter kmlwriter = null;

        c = Calendar.getInstance();

        // The temp name is made unique by the current time in milliseconds. For example, sGeoPath
        // "/x/geo" at time 12345 gives "/x/geo/temp_12345.kml". sGeoPath must be an existing,
        // writable directory.
        sKMLPath = sGeoPath + "/temp_" + c.getTimeInMillis() + ".kml";
        tempKmlFile = new File(sKMLPath);

        // Filled by writePlacemarks and read by the zip step. An image's position plus one is both
        // its archive entry number and the number in the placemark's img tag, so the list must not
        // be reordered.
        List<String> imagesList = new ArrayList<>();
        List<StyleIcon> iconsList = new ArrayList<>();

        try {
            // A helper is created from ctx when the caller passes none. It is not closed here.
            if (kmlDB == null) {
                kmlDB = new KMLHelper(ctx);
            }

            // First progress message. It also starts the half-second dialog clock check as soon as
            // the export starts.
            publishProgress(ctx.getString(R.string.msg_export_to) + " " + (fileOpen.getFileName() != null ? fileOpen.getFileName() : "..."));

            c = Calendar.getInstance();

            // FileWriter uses the platform default charset, which is UTF-8 on Android and matches
            // the encoding declared in both XML headers.
            kmlwriter = new FileWriter(tempKmlFile);
            // The GPX branch writes a fixed root element and leaves the body to writeGPXFromDb. It
            // never fills imagesList or iconsList, and its type is not KMZ, so GPX output is
            // always copied as plain text without zipping.
            if (fileOpen.getType() == TYPE.GPX) {
                kmlwriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n");
                kmlwriter.write("<gpx version=\"1.1\" creator=\"MAPin\"");
                kmlwriter.write(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/1\"");
                kmlwriter.write(" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n");
                // A file id of zero or less yields only the empty root element, with no database
                // read.
                if (fileOpen.getId() > 0) {
                    kmlDB.writeGPXFromDb(kmlwriter, fileOpen.getId());
                }
                kmlwriter.write("</gpx>");
            } else {
                kmlwriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                kmlwriter.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n");

                if (fileOpen.getId() > 0) {
                    // 0L stands for the top level. At that level writeFeatures writes no styles
                    // and writePlacemarks returns at once, so only features whose parent is 0 are
                    // written, each one recursing into its own contents.
                    writeFeatures(kmlDB, fileOpen, kmlwriter, 0l, imagesList, iconsList, bForceAltitudeFromDEM);
                }

                kmlwriter.write("</kml>");
            }
        } catch (Exception e) {
            // cancel(false) only sets the flag and does not interrupt. The zip step below still
            // starts if its condition holds, but its loops stop at their first isCancelled check,
            // the final copy is skipped, and onCancelled deletes the temp files.
            cancel(false);
        } finally {
            // The writer must be flushed and closed before the file is zipped or copied, or
            // buffered text would be missing from the result. A failure here cancels the export
            // for the same reason.
            if (kmlwriter != null) {
                try {
                    kmlwriter.flush();
                    kmlwriter.close();
                } catch (Exception e) {
                    cancel(false);
                }
            }
        }

        //Pack into a KMZ if there are images or icons, or if the target is a KMZ file
        if ((imagesList.size() > 0) || (iconsList.size() > 0) || (fileOpen.getType() == TYPE.KMZ)) {
            int intColor = ContextCompat.getColor(ctx, R.color.def_bitmap);
            String sKMZPath = null;
            FileOutputStream fout = null;
            ZipOutputStream out = null;

            try {

                c = Calendar.getInstance();
                // A fresh time value is used for this name. Even when it equals the one in the KML
                // name, the different extension keeps the two files apart.
                sKMZPath = sGeoPath + "/temp_" + c.getTimeInMillis() + ".kmz";
                // This is set before the stream opens, so a zip that fails partway is still
                // deleted by the cleanup methods.
                tempKmzFile = new File(sKMZPath);
                // Opening the stream creates the file, or empties it if it already exists.
                fout = new FileOutputStream(tempKmzFile);

                BufferedOutputStream dest = null;
                FileInputStream fi = null;
                BufferedInputStream origin = null;
                ZipEntry entry = null;
                Bitmap imgBitmap = null;
                ByteArrayOutputStream byteOutStream = null;

                dest = new BufferedOutputStream(fout);
                out = new ZipOutputStream(dest);
                // Shared copy buffer of 2048 bytes, matching the BufferedInputStream size used
                // below.
                byte data[] = new byte[2048];

                //Adds KML file
                out.setLevel(Deflater.DEFLATED);
                // The text is added first, under a fixed root name, so it is the archive's first
                // entry, which is where KMZ readers look for the main document.
                entry = new ZipEntry("doc.kml");
                out.putNextEntry(entry);
                fi = new FileInputStream(tempKmlFile);
                origin = new BufferedInputStream(fi, 2048);
                int count;
                // A cancel stops the copy partway. The incomplete zip is never copied, because the
                // final copy checks isCancelled and the cleanup deletes it.
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                    if (isCancelled()) {
                        break;
                    }
                }

                // Closing the buffered stream also closes the FileInputStream under it.
                origin.close();
                out.closeEntry();

                //Add Images
                out.setLevel(Deflater.NO_COMPRESSION);
                // A name ending in "/" makes a directory entry with no data. It is written even
                // when imagesList is empty.
                entry = new ZipEntry("images/");
                out.putNextEntry(entry);
                out.closeEntry();
                out.setLevel(Deflater.DEFLATED);

                // i counts every list item, including those skipped because decoding failed. This
                // keeps entry numbers equal to list index plus one, the same number
                // writePlacemarks put into the img tags. Example: the third list item always
                // becomes "images/image_3" plus its extension.
                int i = 0;
                for (String imageUri : imagesList) {
                    i++;
                    try {
                        // A null result writes no entry for that number, and the loop moves on to
                        // the next image.
                        imgBitmap = ImageUtils.getBitmapFromUri(ctx, Uri.parse(imageUri), 800);
                        if (imgBitmap != null) {
                            byteOutStream = new ByteArrayOutputStream();
                            String imgExtension = "";
                            // The extension is chosen by the same substring rule writePlacemarks
                            // uses, checking png, then gif, then bmp, with jpg as the default. The
                            // entry name therefore matches the reference in the KML. Example: a
                            // URI containing ".png" as the first list item gives
                            // "images/image_1.png".
                            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteOutStream);
                            imgExtension = ".jpg";
                            if (imageUri.contains(".png")) {
                                imgExtension = ".png";
                            } else if (imageUri.contains(".gif")) {
                                imgExtension = ".gif";
                            } else if (imageUri.contains(".bmp")) {
                                imgExtension = ".bmp";
                            }

                            // The native pixels are freed as soon as the bytes are in
                            // byteOutStream, so no more than one decoded image is held at a time
                            // in this loop.
                            imgBitmap.recycle();

                            entry = new ZipEntry("images/image_" + String.valueOf(i) + imgExtension);
                            out.putNextEntry(entry);
                            out.write(byteOutStream.toByteArray());
                            byteOutStream.flush();
                            byteOutStream.close();
                            out.closeEntry();
                        }
                    } catch (Exception e) {
                    }
                    // Cancelled between images: the remaining images are skipped and the
                    // incomplete zip is discarded later.
                    if (isCancelled()) {
                        break;
                    }
                }

                //Add icons
                out.setLevel(Deflater.NO_COMPRESSION);
                entry = new ZipEntry("icons/");
                out.putNextEntry(entry);
                out.closeEntry();
                out.setLevel(Deflater.DEFLATED);

                for (StyleIcon styleIcon : iconsList) {
                    try {
                        // Each icon is redrawn with its StyleIcon replace colour before saving, so
                        // the archived icon carries the colour that the style asked for.
                        imgBitmap = Utils.getIconBitmap4Save(ctx, styleIcon.getReplaceColor(), styleIcon.getIconUri(), 800);
                        if (imgBitmap != null) {
                            // This must be the same helper writeFeatures used for the Style's
                            // href, so that the entry name and the KML reference are identical.
                            String sIcon = Utils.getIconHrefForKML(styleIcon.getIconUri());
                            byteOutStream = new ByteArrayOutputStream();
                            // Hrefs ending in .png, in any letter case, are saved as PNG and keep
                            // their transparency. The quality value 80 matters only for JPEG.
                            if (sIcon.toLowerCase().endsWith(".png")) {
                                imgBitmap.compress(Bitmap.CompressFormat.PNG, 80, byteOutStream);
                            } else {
                                imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteOutStream);
                            }
                            imgBitmap.recycle();

                            // writeFeatures collects icons per folder, so the same href can reach
                            // this loop twice. putNextEntry then throws on the repeated name, the
                            // per-icon catch drops it, and the first copy stays in the archive.
                            entry = new ZipEntry(sIcon);
                            out.putNextEntry(entry);
                            out.write(byteOutStream.toByteArray());
                            byteOutStream.flush();
                            byteOutStream.close();
                            out.closeEntry();
                        }
                    } catch (Exception e) {
                    }
                    if (isCancelled()) {
                        break;
                    }
                }

                // Closing writes the zip's central directory. The second close in the finally
                // block is a no-op on an already closed stream.
                out.close();
            } catch (Exception e) {
                // Any failure while building the zip cancels the export, so a zip without its
                // central directory is never copied.
                cancel(false);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {

                    }
                }
                if (fout != null) {
                    try {
                        fout.close();
                    } catch (IOException e) {

                    }
                }

            }
        }

        // A cancel from any earlier step, including the dialog button, skips the copy. The target
        // URI is then not opened, so its previous content stays as it was.
        if (!isCancelled()) {

            FileOutputStream sKMLStream = null;
            ParcelFileDescriptor kmzFileDescriptor = null;
            try {
                // The target is opened through the content resolver, not as a path, so any URI the
                // resolver can open for "wt" works. "t" truncates: a shorter export leaves none of
                // the old bytes behind.
                kmzFileDescriptor = ctx.getContentResolver().openFileDescriptor(fileOpen.getUri(), "wt");
                FileDescriptor fd = kmzFileDescriptor.getFileDescriptor();
                // The stream writes through the descriptor obtained from the resolver. Both are
                // closed in the finally block, the stream before the descriptor.
                sKMLStream = new FileOutputStream(fd);
                FileInputStream fi = null;
                BufferedInputStream origin = null;
                byte data[] = new byte[2048];
                // The zip is used whenever it was created. Otherwise the plain KML or GPX text is
                // copied.
                if ((tempKmzFile != null) && (tempKmzFile.exists())) {
                    fi = new FileInputStream(tempKmzFile);
                } else {
                    fi = new FileInputStream(tempKmlFile);
                }
                origin = new BufferedInputStream(fi, 2048);
                int count;
                while ((count = origin.read(data, 0, 2048)) != -1) {
                    sKMLStream.write(data, 0, count);
                    // The target is already truncated, so a cancel does not break off the copy.
                }

                origin.close();

                // The record is changed only after the whole copy has succeeded, so a failed copy
                // leaves the stored FileOpen as it was. Any zipped output triggers the change,
                // including a KML target that was zipped only because it had images or icons.
                if ((tempKmzFile != null) && (tempKmzFile.exists())) {
                    fileOpen.rename2KMZ(ctx);
                    kmlDB.updateFileOpen(fileOpen);
                }
            } catch (Exception e) {
                // A failed open, copy or record update cancels the task, and onCancelled then
                // deletes both temp files.
                cancel(false);
            } finally {
                try {
                    if (sKMLStream != null) {
                        // Flushing before close pushes any remaining bytes to the descriptor.
                        // Errors here are swallowed, because the task's outcome has already been
                        // decided.
                        sKMLStream.flush();
                        sKMLStream.close();
                    }
                    if (kmzFileDescriptor != null) {
                        kmzFileDescriptor.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Writes every Placemark element of one folder, meaning the rows of waypoint_table whose
     * pla_parent is fol_id and whose pla_file_id is the file's id. Each placemark is built in
     * sbPlacemark and written as a unit, so at most one placemark's text is held in memory.
     * Picture URIs are added to the export-wide imagesList. Any exception, including a write
     * error, silently ends this folder's remaining placemarks, and the caller carries on with the
     * child folders.
     */
    private void writePlacemarks(SQLiteDatabase db, FileOpen fileOpen, FileWriter kmlFile, Long fol_id, List<String> imagesList) {

        // The top level, folder 0, has no placemarks written, and a null id is treated the same
        // way.
        if (fol_id == null || (fol_id != null && fol_id.equals(0L))) {
            return;
        }

        Cursor csPlacemark = null;
        Cursor c = null;
        StringBuilder sbPlacemark = new StringBuilder();
        StringBuilder sbPics = new StringBuilder();

        try {
            // The limit is Integer.MAX_VALUE written as text, which puts no practical cap on the
            // rows. Without an orderBy, rows come in whatever order SQLite returns them.
            csPlacemark = db.query("waypoint_table",
                    null,
                    "pla_parent=? AND pla_file_id=?",
                    new String[]{String.valueOf(fol_id), String.valueOf(fileOpen.getId())},
                    null, null, null, Integer.MAX_VALUE + ""
            );

            // One instance is reused for all placemarks and is cleared before each one.
            ExtendedData icpExtendedData = new ExtendedData();

            int imageId = 0;
            String imgExtension = "jpg";
            // Process Placemarks
            while (csPlacemark.moveToNext()) {

                // The message does not change per placemark. Repeating it lets the dialog appear
                // once the half-second delay has passed during a long folder.
                publishProgress(context.getString(R.string.msg_export_to) + " " + (fileOpen.getFileName() != null ? fileOpen.getFileName() : "..."));

                Integer stylemap_icon_color = null;
                String stylemap_icon_href = null;
                Integer stylemap_label_color = null;
                Integer stylemap_line_color = null;
                Integer stylemap_line_width = null;
                Integer stylemap_poly_color = null;
                Integer stylemap_poly_fill = null;
                Integer stylemap_poly_outline = null;

                // Null columns stay null, so the style id is built only from the values that are
                // actually set.
                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_stype_icon_color")) == false) {
                    stylemap_icon_color = csPlacemark.getInt(csPlacemark.getColumnIndex("pla_stype_icon_color"));
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_stype_icon_href")) == false) {
                    stylemap_icon_href = csPlacemark.getString(csPlacemark.getColumnIndex("pla_stype_icon_href"));
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_stype_label_color")) == false) {
                    stylemap_label_color = csPlacemark.getInt(csPlacemark.getColumnIndex("pla_stype_label_color"));
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_stype_line_color")) == false) {
                    stylemap_line_color = csPlacemark.getInt(csPlacemark.getColumnIndex("pla_stype_line_color"));
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_stype_line_width")) == false) {
                    stylemap_line_width = csPlacemark.getInt(csPlacemark.getColumnIndex("pla_stype_line_width"));
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_stype_poly_color")) == false) {
                    stylemap_poly_color = csPlacemark.getInt(csPlacemark.getColumnIndex("pla_stype_poly_color"));
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_stype_poly_fill")) == false) {
                    stylemap_poly_fill = csPlacemark.getInt(csPlacemark.getColumnIndex("pla_stype_poly_fill"));
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_stype_poly_outline")) == false) {
                    stylemap_poly_outline = csPlacemark.getInt(csPlacemark.getColumnIndex("pla_stype_poly_outline"));
                }

                // The id is built from the same eight values that writeFeatures uses, so this
                // styleUrl matches the Style element that writeFeatures wrote earlier for the same
                // folder.
                String sStyleID = Utils.generateStyleId(stylemap_icon_color, stylemap_icon_href, stylemap_label_color,
                        stylemap_line_color, stylemap_line_width,
                        stylemap_poly_color, stylemap_poly_fill, stylemap_poly_outline
                );

                sbPlacemark.append("\t<Placemark>\n");

                //Name
                String sName = csPlacemark.getString(csPlacemark.getColumnIndex("pla_name"));
                if (sName != null && sName.length() > 0) {
                    // Inside CDATA the name is written unescaped, so characters such as & or <
                    // need no entity encoding.
                    sbPlacemark.append("\t\t<name><![CDATA[");
                    sbPlacemark.append(sName);
                    sbPlacemark.append("]]></name>\n");
                }

                //Address
                String sAddress = csPlacemark.getString(csPlacemark.getColumnIndex("pla_address"));
                if (sAddress != null && sAddress.length() > 0) {
                    sbPlacemark.append("\t\t<address><![CDATA[");
                    sbPlacemark.append(sAddress);
                    sbPlacemark.append("]]></address>\n");
                }

                //Phone Number
                String sPhoneNumber = csPlacemark.getString(csPlacemark.getColumnIndex("pla_phoneNumber"));
                if (sPhoneNumber != null && sPhoneNumber.length() > 0) {
                    sbPlacemark.append("\t\t<phoneNumber><![CDATA[");
                    sbPlacemark.append(sPhoneNumber);
                    sbPlacemark.append("]]></phoneNumber>\n");
                }

                //StyleUrl
                if (sStyleID.equals("") == false) {
                    sbPlacemark.append("\t\t<styleUrl>#");
                    sbPlacemark.append(sStyleID);
                    sbPlacemark.append("</styleUrl>\n");
                }

                //TimeStamp
                String sTimeStamp = csPlacemark.getString(csPlacemark.getColumnIndex("pla_timestamp"));
                if (sTimeStamp != null && sTimeStamp.length() > 0) {

                    sTimeStamp = sTimeStamp.trim();
                    // The stored value is expected to be "YYYY-MM-DD hh:mm:ss", with the date in
                    // characters 0 to 9 and the time from index 11. Spaces are dropped and a "T"
                    // is joined in, giving "YYYY-MM-DDThh:mm:ss". A date-only value is written as
                    // the date alone. A value shorter than 10 characters throws here, and the
                    // outer catch ends this folder's placemarks.
                    String sDate = sTimeStamp.substring(0, 10).replace(" ", "");
                    String sTime = sTimeStamp.length() > 11 ? sTimeStamp.substring(11).replace(" ", "") : "";

                    sTimeStamp = sTime.length() > 0 ? sDate + "T" + sTime : sDate;

                    sbPlacemark.append("\t\t<TimeStamp><when>");
                    sbPlacemark.append(sTimeStamp);
                    sbPlacemark.append("</when></TimeStamp>\n");
                }

                //Extended data
                sbPics.setLength(0);
                icpExtendedData.clear();
                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_extensions")) == false) {
                    String sExtensions = csPlacemark.getString(csPlacemark.getColumnIndex("pla_extensions"));
                    // The stored extensions are parsed first. Rating, link, pictures and possibly
                    // notes are then added after them, in that order.
                    icpExtendedData.parser(sExtensions);
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_rating")) == false) {
                    String sRating = csPlacemark.getString(csPlacemark.getColumnIndex("pla_rating"));
                    icpExtendedData.add(new ExtendedDataItem("rating", sRating));
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_link")) == false) {
                    String sLink = csPlacemark.getString(csPlacemark.getColumnIndex("pla_link"));
                    icpExtendedData.add(new ExtendedDataItem("link", sLink));
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_pictures")) == false) {
                    String sPictures = csPlacemark.getString(csPlacemark.getColumnIndex("pla_pictures"));
                    if (sPictures.length() > 0) {
                        // The list is split on the literal "||". Example: "a.jpg||b.png" gives two
                        // images. Empty items, as from "a.jpg||||b.png", are skipped below.
                        String aPictures[] = sPictures.split("\\|\\|");
                        for (String image : aPictures) {
                            if (!image.equals("")) {
                                // Each URI is kept only once for the whole export. Example: a
                                // first placemark with "p1||p2" gets numbers 1 and 2, and a later
                                // placemark with "p2" reuses number 2, so the image is packed only
                                // once.
                                if (imagesList.contains(image) == false) {
                                    imagesList.add(image);
                                }
                                // Number matches the image's entry name inside the KMZ
                                imageId = imagesList.indexOf(image) + 1;
                                sbPics.append("<br/><img src=\"images/image_");
                                sbPics.append(imageId);

                                // This must stay in step with the extension rule in the zip loop
                                // of saveKMLFile, or the img src would name an entry that does not
                                // exist.
                                imgExtension = ".jpg";
                                if (image.contains(".png")) {
                                    imgExtension = ".png";
                                } else if (image.contains(".gif")) {
                                    imgExtension = ".gif";
                                } else if (image.contains(".bmp")) {
                                    imgExtension = ".bmp";
                                }
                                sbPics.append(imgExtension + "\"/>\n");
                            }
                            // A cancel stops adding pictures. The placemark is still finished but
                            // not written, because of the check before the write.
                            if (isCancelled()) {
                                break;
                            }
                        }

                        icpExtendedData.add(new ExtendedDataItem("pictures", sbPics.toString()));
                    }
                }

                if (csPlacemark.isNull(csPlacemark.getColumnIndex("pla_description")) == false) {
                    // A description becomes a plain description element only when no extended data
                    // exists. Otherwise it is stored as the "notes" item inside the extended data.
                    if (icpExtendedData.size() == 0) {
                        String sDescription = csPlacemark.getString(csPlacemark.getColumnIndex("pla_description"));
                        sbPlacemark.append("\t\t<description><![CDATA[");
                        sbPlacemark.append(sDescription);
                        sbPlacemark.append("]]></description>\n");
                    } else {
                        String sNotes = csPlacemark.getString(csPlacemark.getColumnIndex("pla_description"));
                        icpExtendedData.add(new ExtendedDataItem("notes", sNotes));
                    }
                }

                if (icpExtendedData.size() > 0) {
                    sbPlacemark.append(icpExtendedData.toKMLString());
                }

                // The type selects the geometry: 1 gives a Point, 2 one LineString per polyline
                // row, 3 one Polygon per polygon row, and 4 one gx:Track per tracking row. A null
                // or any other value writes a placemark with no geometry.
                if (!csPlacemark.isNull(csPlacemark.getColumnIndex("pla_waypoint_type"))) {
                    int cWayPointtype = csPlacemark.getInt(csPlacemark.getColumnIndex("pla_waypoint_type"));
                    switch (cWayPointtype) {
                        case 1:
                            sbPlacemark.append("\t\t<Point>\n");
                            String sAltitude = csPlacemark.getString(csPlacemark.getColumnIndex("pla_altitude"));
                            sbPlacemark.append("\t\t\t<coordinates>");
                            // Values are written in longitude, latitude, altitude order. Altitude
                            // is copied as stored text, and "0" is used when it is null.
                            sbPlacemark.append(Utils.DECIMAL_FORMAT.format(csPlacemark.getDouble(csPlacemark.getColumnIndex("pla_longitude"))));
                            sbPlacemark.append(",");
                            sbPlacemark.append(Utils.DECIMAL_FORMAT.format(csPlacemark.getDouble(csPlacemark.getColumnIndex("pla_latitude"))));
                            sbPlacemark.append(",");
                            sbPlacemark.append(sAltitude != null ? sAltitude : "0");
                            sbPlacemark.append("</coordinates>\n");
                            sbPlacemark.append("\t\t</Point>\n");
                            break;
                        case 2:
                            try {
                                // Unlike cases 3 and 4, this case has no catch. A query or decode
                                // failure reaches the outer catch and ends the whole folder's
                                // placemark loop, not just this geometry.
                                c = db.query("polyline_table"
                                        , new String[]{"pol_coordinates", "pol_altitudeMode"}
                                        , "pol_placemark_id=?"
                                        , new String[]{String.valueOf(csPlacemark.getLong(csPlacemark.getColumnIndex("_id")))}
                                        , null, null, null);
                                final int LineStringCount = c.getCount();
                                // Example: two rows give a MultiGeometry holding two LineStrings,
                                // one row gives a bare LineString, and zero rows give no geometry.
                                if (LineStringCount > 1) {
                                    sbPlacemark.append("\t\t<MultiGeometry>\n");
                                }
                                while (c.moveToNext()) {
                                    sbPlacemark.append("\t\t<LineString>\n");
                                    String sAltitudeMode = c.getString(c.getColumnIndex("pol_altitudeMode"));
                                    if (sAltitudeMode != null && sAltitudeMode.length() > 0) {
                                        sbPlacemark.append("\t\t\t<altitudeMode>");
                                        sbPlacemark.append(sAltitudeMode);
                                        sbPlacemark.append("</altitudeMode>\n");
                                    }
                                    sbPlacemark.append("\t\t\t<coordinates>");
                                    // The stored pol_coordinates text is passed through
                                    // PolyUtil.decode2Coordinates to produce the coordinate text.
                                    sbPlacemark.append(PolyUtil.decode2Coordinates(c.getString(c.getColumnIndex("pol_coordinates"))));
                                    sbPlacemark.append("</coordinates>\n");
                                    sbPlacemark.append("\t\t</LineString>\n");
                                }
                                if (LineStringCount > 1) {
                                    sbPlacemark.append("\t\t</MultiGeometry>\n");
                                }
                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
                            break;
                        case 3:
                            try {
                                c = db.query("polygon_table"
                                        , new String[]{"gon_outerBoundary", "gon_innerBoundary", "gon_altitudeMode"}
                                        , "gon_placemark_id=?"
                                        , new String[]{String.valueOf(csPlacemark.getLong(csPlacemark.getColumnIndex("_id")))}
                                        , null, null, null);
                                final int cPolyCount = c.getCount();
                                // The same wrapping rule applies as for lines. Each row
                                // contributes at most one outer and one inner boundary.
                                if (cPolyCount > 1) {
                                    sbPlacemark.append("\t\t<MultiGeometry>\n");
                                }
                                while (c.moveToNext()) {
                                    sbPlacemark.append("\t\t<Polygon>\n");
                                    String sAltitudeMode = c.getString(c.getColumnIndex("gon_altitudeMode"));
                                    if (sAltitudeMode != null && sAltitudeMode.length() > 0) {
                                        sbPlacemark.append("\t\t\t<altitudeMode>");
                                        sbPlacemark.append(sAltitudeMode);
                                        sbPlacemark.append("</altitudeMode>\n");
                                    }
                                    String sOuterBoundaryIs = c.getString(c.getColumnIndex("gon_outerBoundary"));
                                    if (sOuterBoundaryIs != null && sOuterBoundaryIs.length() > 0) {
                                        sbPlacemark.append("\t\t\t<outerBoundaryIs><LinearRing><coordinates>");
                                        sbPlacemark.append(PolyUtil.decode2Coordinates(sOuterBoundaryIs));
                                        sbPlacemark.append("</coordinates></LinearRing></outerBoundaryIs>\n");
                                    }
                                    String sInnerBoundaryIs = c.getString(c.getColumnIndex("gon_innerBoundary"));
                                    if (sInnerBoundaryIs != null && sInnerBoundaryIs.length() > 0) {
                                        sbPlacemark.append("\t\t\t<innerBoundaryIs><LinearRing><coordinates>");
                                        sbPlacemark.append(PolyUtil.decode2Coordinates(sInnerBoundaryIs));
                                        sbPlacemark.append("</coordinates></LinearRing></innerBoundaryIs>\n");
                                    }
                                    sbPlacemark.append("\t\t</Polygon>\n");
                                }
                                if (cPolyCount > 1) {
                                    sbPlacemark.append("\t\t</MultiGeometry>\n");
                                }
                            } catch (Exception e) {

                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
                            break;
                        case 4:
                            try {
                                c = db.query("traking_table"
                                        , null
                                        , "tra_placemark_id=?"
                                        , new String[]{String.valueOf(csPlacemark.getLong(csPlacemark.getColumnIndex("_id")))}
                                        , null, null, null);
                                // Each tracking row becomes a separate gx:Track. The elements are
                                // written as angles, then coordinates, speeds, whens and altitude
                                // mode, each only if stored.
                                while (c.moveToNext()) {
                                    sbPlacemark.append("\t\t<gx:Track>\n");

                                    //Angles
                                    String sAngles = c.getString(c.getColumnIndex("tra_angles"));
                                    if (sAngles != null && sAngles.length() > 0) {
                                        // Leading whitespace is removed because a leading newline
                                        // would otherwise give an empty first item after the
                                        // split. Example: "\n10 0 0\n20 0 0" would yield "", "10 0
                                        // 0", "20 0 0" without this step.
                                        sAngles = sAngles.replaceFirst("^\\s+", ""); //Remove leading white space
                                        String aAngles[] = sAngles.split("[\\r\\n]+");
                                        for (String angle : aAngles) {
                                            sbPlacemark.append("\t\t\t<gx:angles>");
                                            sbPlacemark.append(angle);
                                            sbPlacemark.append("</gx:angles>\n");
                                            if (isCancelled()) {
                                                break;
                                            }
                                        }
                                    }

                                    //Coords
                                    String sCoords = c.getString(c.getColumnIndex("tra_coords"));
                                    if (sCoords != null && sCoords.length() > 0) {
                                        // decode2KMLTrack returns complete element text, so no
                                        // wrapper is added here.
                                        sbPlacemark.append(PolyUtil.decode2KMLTrack(sCoords));
                                    }

                                    //Speeds
                                    String sSpeeds = c.getString(c.getColumnIndex("tra_speeds"));
                                    if (sSpeeds != null && sSpeeds.length() > 0) {
                                        sSpeeds = sSpeeds.replaceFirst("^\\s+", ""); //Remove leading white space
                                        String aSpeeds[] = sSpeeds.split("[\\r\\n]+");
                                        for (String speed : aSpeeds) {
                                            sbPlacemark.append("\t\t\t<speed>");
                                            sbPlacemark.append(speed);
                                            sbPlacemark.append("</speed>\n");
                                            if (isCancelled()) {
                                                break;
                                            }
                                        }
                                    }

                                    //When
                                    String sWhens = c.getString(c.getColumnIndex("tra_whens"));
                                    if (sWhens != null && sWhens.length() > 0) {
                                        sWhens = sWhens.replaceFirst("^\\s+", ""); //Remove leading white space
                                        String aWhens[] = sWhens.split("[\\r\\n]+");
                                        for (String when : aWhens) {
                                            sbPlacemark.append("\t\t\t<when>");
                                            sbPlacemark.append(when);
                                            sbPlacemark.append("</when>\n");
                                            if (isCancelled()) {
                                                break;
                                            }
                                        }
                                    }

                                    //Altitude Mode
                                    String sAltitudeMode = c.getString(c.getColumnIndex("tra_altitudeMode"));
                                    if (sAltitudeMode != null && sAltitudeMode.length() > 0) {
                                        sbPlacemark.append("\t\t\t<altitudeMode>");
                                        sbPlacemark.append(sAltitudeMode);
                                        sbPlacemark.append("</altitudeMode>\n");
                                    }
                                    sbPlacemark.append("\t\t</gx:Track>\n");
                                }
                            } catch (Exception e) {

                            } finally {
                                if (c != null) {
                                    c.close();
                                }
                            }
                            break;
                    }
                }
                sbPlacemark.append("\t</Placemark>\n");

                // The check comes before the write, so a placemark that was being built when the
                // cancel came is dropped entirely.
                if (isCancelled()) {
                    break;
                }

                kmlFile.write(sbPlacemark.toString());
                // Clearing after the write keeps each placemark's text separate from the next one.
                sbPlacemark.setLength(0);
            }
        } catch (Exception e) {

        } finally {
            if (csPlacemark != null) {
                csPlacemark.close();
            }
        }
    }

    /**
     * Writes one level of the folder tree. First comes one Style element for each distinct style
     * among the folder's placemarks, then the placemarks through writePlacemarks, then each child
     * feature wrapped around a recursive call for its own id. The recursion depth follows the
     * folder nesting, and the shared lists collect media across all levels. bForceAltitudeFromDEM
     * is only passed down to the recursive calls.
     */
    private void writeFeatures(KMLHelper kmlDB, FileOpen fileOpen, FileWriter kmlFile, Long fol_id, List<String> imagesList, List<StyleIcon> iconsList, boolean bForceAltitudeFromDEM) {

        Cursor c = null;
        List<String> styleslist = null;
        StringBuilder sbPlacemark = new StringBuilder();
        String sStyleID = "";

        SQLiteDatabase db = null;

        // SQLiteOpenHelper keeps its open database, so repeated calls during recursion return the
        // same instance instead of opening new ones.
        db = kmlDB.getReadableDatabase();

        try {
            if (db != null) {
                // At the top level, fol_id 0, the style pass is skipped, because no placemarks are
                // written there.
                if (db != null && fol_id != null && fol_id != 0) {

                    // The list is local to this call, so styles are de-duplicated only within one
                    // folder. A style used in two folders is written in each of them.
                    styleslist = new ArrayList<>();
                    sbPlacemark.setLength(0);

                    // The same rows that writePlacemarks reads later are read here in a first
                    // pass, only to emit their styles.
                    c = db.query("waypoint_table",
                            null,
                            "pla_parent=? AND pla_file_id=?",
                            new String[]{String.valueOf(fol_id), String.valueOf(fileOpen.getId())},
                            null, null, null, Integer.MAX_VALUE + ""
                    );

                    while (c.moveToNext()) {
                        publishProgress(context.getString(R.string.msg_export_to) + " " + (fileOpen.getFileName() != null ? fileOpen.getFileName() : "..."));

                        //Styles
                        Integer stylemap_icon_color = null;
                        String stylemap_icon_href = null;
                        Integer stylemap_label_color = null;
                        Integer stylemap_line_color = null;
                        Integer stylemap_line_width = null;
                        Integer stylemap_poly_color = null;
                        Integer stylemap_poly_fill = null;
                        Integer stylemap_poly_outline = null;

                        if (c.isNull(c.getColumnIndex("pla_stype_icon_color")) == false) {
                            stylemap_icon_color = c.getInt(c.getColumnIndex("pla_stype_icon_color"));
                        }

                        if (c.isNull(c.getColumnIndex("pla_stype_icon_href")) == false) {
                            stylemap_icon_href = c.getString(c.getColumnIndex("pla_stype_icon_href"));
                        }

                        if (c.isNull(c.getColumnIndex("pla_stype_label_color")) == false) {
                            stylemap_label_color = c.getInt(c.getColumnIndex("pla_stype_label_color"));
                        }

                        if (c.isNull(c.getColumnIndex("pla_stype_line_color")) == false) {
                            stylemap_line_color = c.getInt(c.getColumnIndex("pla_stype_line_color"));
                        }

                        if (c.isNull(c.getColumnIndex("pla_stype_line_width")) == false) {
                            stylemap_line_width = c.getInt(c.getColumnIndex("pla_stype_line_width"));
                        }

                        if (c.isNull(c.getColumnIndex("pla_stype_poly_color")) == false) {
                            stylemap_poly_color = c.getInt(c.getColumnIndex("pla_stype_poly_color"));
                        }

                        if (c.isNull(c.getColumnIndex("pla_stype_poly_fill")) == false) {
                            stylemap_poly_fill = c.getInt(c.getColumnIndex("pla_stype_poly_fill"));
                        }

                        if (c.isNull(c.getColumnIndex("pla_stype_poly_outline")) == false) {
                            stylemap_poly_outline = c.getInt(c.getColumnIndex("pla_stype_poly_outline"));
                        }

                        // Rows whose eight values match share one Style element. The colour mode
                        // and scale columns are not part of the id, so for such rows those values
                        // come from the first row seen.
                        sStyleID = Utils.generateStyleId(stylemap_icon_color, stylemap_icon_href,
                                stylemap_label_color, stylemap_line_color,
                                stylemap_line_width, stylemap_poly_color,
                                stylemap_poly_fill, stylemap_poly_outline
                        );

                        if (styleslist.contains(sStyleID) == false) {

                            styleslist.add(sStyleID);

                            sbPlacemark.append("\t<Style id=\"");
                            sbPlacemark.append(sStyleID);
                            sbPlacemark.append("\">\n");

                            //IconStyle
                            if (c.isNull(c.getColumnIndex("pla_stype_icon_color")) == false ||
                                    c.isNull(c.getColumnIndex("pla_stype_icon_href")) == false) {

                                sbPlacemark.append("\t\t<IconStyle>\n");

                                //Color
                                if (c.isNull(c.getColumnIndex("pla_stype_icon_color")) == false) {
                                    int icon_color = c.getInt(c.getColumnIndex("pla_stype_icon_color"));
                                    sbPlacemark.append("\t\t\t<color>");
                                    // KML expects colours as aabbggrr hex, so the stored ints are
                                    // converted by this helper rather than written raw.
                                    sbPlacemark.append(PlacemarkUtils.getBGRColorString(icon_color));
                                    sbPlacemark.append("</color>\n");
                                }

                                //ColorMode
                                if (c.isNull(c.getColumnIndex("pla_stype_icon_color_mode")) == false) {
                                    String sMode = c.getString(c.getColumnIndex("pla_stype_icon_color_mode"));
                                    sbPlacemark.append("\t\t\t<colorMode>");
                                    sbPlacemark.append(sMode);
                                    sbPlacemark.append("</colorMode>\n");
                                }

                                //Scale
                                if (c.isNull(c.getColumnIndex("pla_stype_icon_scale")) == false) {
                                    double scale = c.getDouble(c.getColumnIndex("pla_stype_icon_scale"));
                                    sbPlacemark.append("\t\t\t<scale>");
                                    sbPlacemark.append(scale);
                                    sbPlacemark.append("</scale>\n");
                                }

                                //Icon
                                if (c.isNull(c.getColumnIndex("pla_stype_icon_href")) == false) {
                                    String sHref = c.getString(c.getColumnIndex("pla_stype_icon_href"));

                                    // Local file icons are queued for the archive, and their href
                                    // is rewritten to the archive entry name. Any other href, such
                                    // as a web address, is written as stored and is not packed.
                                    if (sHref.startsWith("file://")) {
                                        // The icon colour, which may be null, is passed as the
                                        // replace colour the zip step uses when it redraws the
                                        // icon.
                                        iconsList.add(new StyleIcon(sHref, stylemap_icon_color));
                                        sbPlacemark.append("\t\t\t<Icon><href>");
                                        sbPlacemark.append(Utils.getIconHrefForKML(sHref));
                                        sbPlacemark.append("</href></Icon>\n");
                                    } else {
                                        sbPlacemark.append("\t\t\t<Icon><href>");
                                        sbPlacemark.append(sHref);
                                        sbPlacemark.append("</href></Icon>\n");
                                    }
                                }
                                sbPlacemark.append("\t\t</IconStyle>\n");
                            }

                            //LabelStyle
                            if (c.isNull(c.getColumnIndex("pla_stype_label_color")) == false) {

                                sbPlacemark.append("\t\t<LabelStyle>\n");

                                //Color
                                int label_color = c.getInt(c.getColumnIndex("pla_stype_label_color"));
                                sbPlacemark.append("\t\t\t<color>");
                                sbPlacemark.append(PlacemarkUtils.getBGRColorString(label_color));
                                sbPlacemark.append("</color>\n");

                                //ColorMode
                                if (c.isNull(c.getColumnIndex("pla_stype_label_color_mode")) == false) {
                                    String sMode = c.getString(c.getColumnIndex("pla_stype_label_color_mode"));
                                    sbPlacemark.append("\t\t\t<colorMode>");
                                    sbPlacemark.append(sMode);
                                    sbPlacemark.append("</colorMode>\n");
                                }

                                //Scale
                                if (c.isNull(c.getColumnIndex("pla_stype_label_scale")) == false) {
                                    double scale = c.getDouble(c.getColumnIndex("pla_stype_label_scale"));
                                    sbPlacemark.append("\t\t\t<scale>");
                                    sbPlacemark.append(scale);
                                    sbPlacemark.append("</scale>\n");
                                }

                                sbPlacemark.append("\t\t</LabelStyle>\n");
                            }

                            //LineStyle
                            if (c.isNull(c.getColumnIndex("pla_stype_line_color")) == false ||
                                    c.isNull(c.getColumnIndex("pla_stype_line_width")) == false) {

                                sbPlacemark.append("\t\t<LineStyle>\n");

                                if (c.isNull(c.getColumnIndex("pla_stype_line_color")) == false) {
                                    int line_color = c.getInt(c.getColumnIndex("pla_stype_line_color"));
                                    sbPlacemark.append("\t\t\t<color>");
                                    sbPlacemark.append(PlacemarkUtils.getBGRColorString(line_color));
                                    sbPlacemark.append("</color>\n");
                                }

                                //ColorMode
                                if (c.isNull(c.getColumnIndex("pla_stype_line_color_mode")) == false) {
                                    String sMode = c.getString(c.getColumnIndex("pla_stype_line_color_mode"));
                                    sbPlacemark.append("\t\t\t<colorMode>");
                                    sbPlacemark.append(sMode);
                                    sbPlacemark.append("</colorMode>\n");
                                }

                                if (c.isNull(c.getColumnIndex("pla_stype_line_width")) == false) {
                                    // The width is read as a double here, while the style id used
                                    // it as an int, so a fractional width still shares its id with
                                    // the rounded value.
                                    double line_width = c.getDouble(c.getColumnIndex("pla_stype_line_width"));
                                    sbPlacemark.append("\t\t\t<width>");
                                    sbPlacemark.append(line_width);
                                    sbPlacemark.append("</width>\n");
                                }
                                sbPlacemark.append("\t\t</LineStyle>\n");
                            }

                            //PolyStyle
                            if (c.isNull(c.getColumnIndex("pla_stype_poly_color")) == false ||
                                    c.isNull(c.getColumnIndex("pla_stype_poly_fill")) == false ||
                                    c.isNull(c.getColumnIndex("pla_stype_poly_outline")) == false) {

                                sbPlacemark.append("\t\t<PolyStyle>\n");

                                if (c.isNull(c.getColumnIndex("pla_stype_poly_color")) == false) {
                                    int poly_color = c.getInt(c.getColumnIndex("pla_stype_poly_color"));
                                    sbPlacemark.append("\t\t\t<color>");
                                    // Polygon colours go through a separate helper from the one
                                    // used for icon, label and line colours.
                                    sbPlacemark.append(PlacemarkUtils.getBGRPolygonColorString(poly_color));
                                    sbPlacemark.append("</color>\n");
                                }

                                //ColorMode
                                if (c.isNull(c.getColumnIndex("pla_stype_poly_color_mode")) == false) {
                                    String sMode = c.getString(c.getColumnIndex("pla_stype_poly_color_mode"));
                                    sbPlacemark.append("\t\t\t<colorMode>");
                                    sbPlacemark.append(sMode);
                                    sbPlacemark.append("</colorMode>\n");
                                }

                                if (c.isNull(c.getColumnIndex("pla_stype_poly_fill")) == false) {
                                    int polyfill = c.getInt(c.getColumnIndex("pla_stype_poly_fill"));
                                    sbPlacemark.append("\t\t\t<fill>");
                                    // Fill and outline are written as their stored integers,
                                    // without conversion.
                                    sbPlacemark.append(polyfill);
                                    sbPlacemark.append("</fill>\n");
                                }

                                if (c.isNull(c.getColumnIndex("pla_stype_poly_outline")) == false) {
                                    int polyoutline = c.getInt(c.getColumnIndex("pla_stype_poly_outline"));
                                    sbPlacemark.append("\t\t\t<outline>");
                                    sbPlacemark.append(polyoutline);
                                    sbPlacemark.append("</outline>\n");
                                }

                                sbPlacemark.append("\t\t</PolyStyle>\n");
                            }
                            sbPlacemark.append("\t</Style>\n");
                        }

                        // When the style had already been seen, the builder is empty and nothing
                        // is written for this row.
                        kmlFile.write(sbPlacemark.toString());
                        sbPlacemark.setLength(0);

                        if (isCancelled()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Placemarks come after the styles, so each styleUrl follows its Style definition within
        // the same container.
        writePlacemarks(db, fileOpen, kmlFile, fol_id, imagesList);

        // A cancel stops the export before any child folder is opened.
        if (isCancelled()) {
            return;
        }

        // Process Folders
        try {
            // Children are the features whose fea_parent is this folder. With fol_id 0 these are
            // the top-level features.
            c = db.query("feature_table",
                    null,
                    "fea_parent=? AND fea_file_id=?",
                    new String[]{String.valueOf(fol_id), String.valueOf(fileOpen.getId())},
                    null, null, null
            );

            sbPlacemark = new StringBuilder();
            int csFolderType = 0;
            while (c.moveToNext()) {
                publishProgress(context.getString(R.string.msg_export_to) + " " + (fileOpen.getFileName() != null ? fileOpen.getFileName() : "..."));

                sbPlacemark.setLength(0);
                csFolderType = c.getInt(c.getColumnIndex("fea_type"));

                // Type 1 opens a Document and type 2 opens a Folder. Any other type gets no
                // wrapper, but its name, description and contents are still written.
                switch (csFolderType) {
                    case 1:
                        sbPlacemark.append("<Document>\n");
                        break;
                    case 2:
                        sbPlacemark.append("<Folder>\n");
                        break;
                }

                String sFolderName = c.getString(c.getColumnIndex("fea_name"));
                if (sFolderName != null && sFolderName.length() > 0) {
                    sbPlacemark.append("\t<name><![CDATA[");
                    sbPlacemark.append(sFolderName);
                    sbPlacemark.append("]]></name>\n");
                }

                String sFolderDescription = c.getString(c.getColumnIndex("fea_desc"));
                if (sFolderDescription != null && sFolderDescription.length() > 0) {
                    sbPlacemark.append("\t<description><![CDATA[");
                    sbPlacemark.append(sFolderDescription);
                    sbPlacemark.append("]]></description>\n");
                }

                // The opening tag and header are written before the recursion, so the child's
                // styles, placemarks and subfolders nest inside it.
                kmlFile.write(sbPlacemark.toString());

                // This cursor stays open during the recursive call, so each nesting level holds
                // one open cursor until its loop ends.
                writeFeatures(kmlDB, fileOpen, kmlFile, c.getLong(c.getColumnIndex("_id")), imagesList, iconsList, bForceAltitudeFromDEM);

                sbPlacemark.setLength(0);
                // The closing tag is chosen from the same type value, so it always pairs with the
                // opening tag written above.
                switch (csFolderType) {
                    case 1:
                        sbPlacemark.append("</Document>\n");
                        break;
                    case 2:
                        sbPlacemark.append("</Folder>\n");
                        break;
                }

                kmlFile.write(sbPlacemark.toString());

                // The check comes after the closing tag, so a cancel never leaves a Document or
                // Folder element open in the temp file.
                if (isCancelled()) {
                    break;
                }
            }
        } catch (Exception e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static boolean hasValue(Cursor cursor, String columnName) {
        return cursor.isNull(cursor.getColumnIndex(columnName)) == false;
    }

    private static String getStringColumn(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    private static int getIntColumn(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    private static double getDoubleColumn(Cursor cursor, String columnName) {
        return cursor.getDouble(cursor.getColumnIndex(columnName));
    }
}
