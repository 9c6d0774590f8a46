/*
 * Creates empty KML or GPX documents and converts between the two formats. saveKMLEmptyFile uses
 * the FileOpen URI, or builds a timestamped file name under rootFolder when there is none. It then
 * opens the target through the content resolver and writes a minimal skeleton whose format follows
 * the FileOpen type. gpx2kml and kml2gpx run an XSLT stylesheet from a raw resource over the
 * reader and write the result to the output file.
 */
package at.zenvebex.android.utils;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.FileOpen.TYPE;
import at.zenvebex.mapin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Reader;
import java.net.URI;
import java.util.Calendar;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class KMLUtils {

	public static void saveKMLEmptyFile(final Context ctx,
			FileOpen fileOptions, String rootFolder) {
		// create new file
		if (fileOptions == null || fileOptions.getUri() == null) {
			// Example: rootFolder /sdcard/mapin and a clock value of 1234567890 ms give
			// /sdcard/mapin/mapin_1234567890.kml.
			String filename = rootFolder
					+ "/"
					+ "mapin_"
					+ String.valueOf(Calendar.getInstance().getTimeInMillis())
					+ ".kml";
			// A FileOpen created here exists only in this call; a caller's FileOpen that lacks a
			// URI is given the new file URI in place.
			if (fileOptions == null) {
				fileOptions = new FileOpen(new File(filename));
			} else {
				fileOptions.setUri(ctx,
						Uri.fromFile(new File(filename)));
			}
		}

		FileOutputStream fos = null;
		try {
			String scheme = fileOptions.getUri().toString();

			if (scheme.startsWith("file://")) {
				// ensure path exists
				File input = new File(new URI(scheme));
				File parent = input.getParentFile();
				if (!parent.exists()) {
					parent.mkdirs();
				}
			}
			// Opening through the content resolver in "w" mode serves both file and content URIs.
			ParcelFileDescriptor pfd = ctx.getContentResolver()
					.openFileDescriptor(fileOptions.getUri(), "w");
			fos = new FileOutputStream(pfd.getFileDescriptor());

			// target file is selected through kml
			if (fileOptions.getType() == TYPE.GPX) {
				fos.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n")
						.getBytes());
				fos.write(("<gpx version=\"1.1\" creator=\"MAPin\"")
						.getBytes());
				fos.write((" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns=\"http://www.topografix.com/GPX/1/1\"")
						.getBytes());
				fos.write((" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\">\n")
						.getBytes());
				fos.write(("</gpx>").getBytes());
			} else {

				fos.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
						.getBytes());
				fos.write(("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n")
						.getBytes());
				fos.write(("<Document></Document></kml>").getBytes());
			}
		} catch (Exception e) {
		} finally {
			// Runs even when writing failed partway, so the descriptor's stream is always flushed
			// and closed once opened.
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static void gpx2kml(final Context ctx, final Reader reader,
			final File output) throws TransformerException {
		transform2(ctx, R.raw.gpx2kmlconversion, reader, output);
	}

	public static void kml2gpx(final Context ctx, final Reader reader,
			final File output) throws TransformerException {
		transform2(ctx, R.raw.kml2gpxconversion, reader, output);
	}

	/**
	 * Builds a new transformer from the stylesheet on every call; the output file receives
	 * whatever the stylesheet emits.
	 */
	private static void transform2(final Context ctx, final int resource,
			final Reader reader, final File output) throws TransformerException {
		StreamSource xmlStream = new StreamSource(reader);
		StreamSource xsltStream = new StreamSource(ctx.getResources()
				.openRawResource(resource));
		Transformer transformer = TransformerFactory.newInstance()
				.newTransformer(xsltStream);
		transformer.transform(xmlStream, new StreamResult(output));
	}
}
