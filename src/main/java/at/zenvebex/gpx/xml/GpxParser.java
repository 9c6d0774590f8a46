/*
 * Parses GPX XML from a Reader with Android's Xml.parse and a GpxParserHandler, reporting the
 * start, any error and the resulting document to a required listener. The parser passes itself to
 * the handler as its progress listener. Each per-item callback forwards to the optional progress
 * listener when one was given. In parse, IOException, SAXException and any other exception become
 * onGpxParseError calls tagged with a type label.
 */
package at.zenvebex.gpx.xml;

import android.util.Xml;

import at.zenvebex.gpx.data.GPXDocument;
import at.zenvebex.gpx.data.GPXRoute;
import at.zenvebex.gpx.data.GPXRoutePoint;
import at.zenvebex.gpx.data.GPXSegment;
import at.zenvebex.gpx.data.GPXTrack;
import at.zenvebex.gpx.data.GPXTrackPoint;
import at.zenvebex.gpx.data.GPXWayPoint;
import at.zenvebex.gpx.xml.GpxParserHandler.GpxParserProgressListener;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.SAXException;

public class GpxParser implements GpxParserProgressListener {

	// ///////////////////////////////////////////////////////////////////////
	//
	// Class members
	//
	// ///////////////////////////////////////////////////////////////////////

	private Reader reader = null;
	private GpxParserListener listener = null;
	/**
	 * May be null; every forwarding callback below checks it before use.
	 */
	private GpxParserProgressListener progressListener = null;

	// ///////////////////////////////////////////////////////////////////////
	//
	// Init
	//
	// ///////////////////////////////////////////////////////////////////////

	public GpxParser(Reader reader, GpxParserListener listener,
			GpxParserProgressListener progressListener) {
		if (reader == null) {
			throw new IllegalArgumentException("gpxIs is null");
		}
		if (listener == null) {
			throw new IllegalArgumentException("listener is null");
		}

		this.reader = reader;
		this.listener = listener;
		this.progressListener = progressListener;
	}

	// ///////////////////////////////////////////////////////////////////////
	//
	// Parse & stuff
	//
	// ///////////////////////////////////////////////////////////////////////

	public void parse() {

		if (listener != null) {
			listener.onGpxParseStarted();
		}
		// Declared outside the try so the SAXException handler can ask it for the error position
		// and so document stays null when parsing throws.
		GpxParserHandler handler = null;
		GPXDocument document = null;
		try {

			// Passing this routes the handler's progress events through the forwarding methods
			// below.
			handler = new GpxParserHandler(this);
			Xml.parse(reader, handler);
			document = handler.getDocument();

		} catch (IOException e) {
			final String errorMsg = e.getMessage();
			// A position of -1, -1 means no line or column is known for the error.
			listener.onGpxParseError("IOException", errorMsg, -1, -1);
		} catch (SAXException e) {
			final String errorMsg = e.getMessage();
			// The handler is still null only if its construction threw, so the position falls back
			// to -1.
			final int line = handler != null ? handler.getErrorLine() : -1;
			final int col = handler != null ? handler.getErrorColumn() : -1;
			listener.onGpxParseError("SAXException", errorMsg, line, col);
		} catch (Exception ex) {
			final String errorMsg = ex.getMessage();
			// This catch-all reports every other exception under this type label, whatever its
			// actual class.
			listener.onGpxParseError("ParserConfigurationException", errorMsg,
					-1, -1);
		}
		// This is called even after an error has been reported, then with a null document, so
		// listeners receive an error followed by a completion.
		if (listener != null) {
			listener.onGpxParseCompleted(document);
		}

	}

	// ///////////////////////////////////////////////////////////////////////
	//
	// Callbacks from handler impl
	//
	// ///////////////////////////////////////////////////////////////////////

	@Override
	public void onGpxNewTrackParsed(int count, GPXTrack track)
			throws SAXException {
		// The count and item come straight from the handler and are passed on unchanged.
		if (progressListener != null) {
			progressListener.onGpxNewTrackParsed(count, track);
		}
	}

	@Override
	public void onGpxNewRouteParsed(int count, GPXRoute route)
			throws SAXException {
		if (progressListener != null) {
			progressListener.onGpxNewRouteParsed(count, route);
		}
	}

	@Override
	public void onGpxNewSegmentParsed(int count, GPXSegment seg) {
		if (progressListener != null) {
			progressListener.onGpxNewSegmentParsed(count, seg);
		}
	}

	@Override
	public void onGpxNewTrackPointParsed(int count, GPXTrackPoint point) {
		if (progressListener != null) {
			progressListener.onGpxNewTrackPointParsed(count, point);
		}
	}

	@Override
	public void onGpxNewRoutePointParsed(int count, GPXRoutePoint point) {
		if (progressListener != null) {
			progressListener.onGpxNewRoutePointParsed(count, point);
		}
	}

	@Override
	public void onGpxNewWayPointParsed(int count, GPXWayPoint point)
			throws SAXException {
		if (progressListener != null) {
			progressListener.onGpxNewWayPointParsed(count, point);
		}
	}

	/**
	 * Receives the parse lifecycle. The error callback gets a type label, the message, and a line
	 * and column that are -1 when unknown.
	 */
	public static interface GpxParserListener {

		public void onGpxParseStarted();

		public void onGpxParseCompleted(final GPXDocument doc);

		public void onGpxParseError(String type, String message,
				int lineNumber, int colNumber);
	}

}
