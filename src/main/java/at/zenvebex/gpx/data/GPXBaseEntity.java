/*
 * Gives every GPX element a toGPX that prints it to a PrintStream, plus the helpers those
 * implementations share: start and end tags, optional leaf elements skipped when null, tab
 * indentation by depth, UTC time formatting and XML escaping. Subclasses call the helpers in
 * schema order and pass the depth they sit at.
 */
package at.zenvebex.gpx.data;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Base of the GPX elements: each writes itself as GPX 1.1 XML, indented with tabs.
 */
public abstract class GPXBaseEntity {

	public abstract void toGPX(PrintStream ps);

	/**
	 * Writes the start tag with the attributes paired by index. With newLine the tag stands on
	 * its own line.
	 */
	protected void openXmlTag(String tag, PrintStream ps, List<String> atts, List<String> values,
			boolean newLine, int indent) {
		indent(ps, indent);
		ps.print("<" + tag);
		// atts and values are read at the same index, so values must hold at least as many entries
		// as atts.
		for (int i = 0; i < atts.size(); i++) {
			ps.print(" " + atts.get(i) + "=\"" + escape(values.get(i)) + "\"");
		}
		ps.print(newLine ? ">\n" : ">");
	}

	/** With newLine the end tag stands on its own, indented line. */
	protected void closeXmlTag(String tag, PrintStream ps, boolean newLine, int indent) {
		if (newLine) {
			indent(ps, indent);
		}
		ps.print("</" + tag + ">\n");
	}

	protected void putStringValueInXmlIfNotNull(String tag, String value, PrintStream ps, int indent) {
		if (value != null) {
			indent(ps, indent);
			ps.print("<" + tag + ">" + escape(value) + "</" + tag + ">\n");
		}
	}

	protected void putFloatValueInXmlIfNotNull(String tag, Float value, PrintStream ps, int indent) {
		if (value != null) {
			putStringValueInXmlIfNotNull(tag, Float.toString(value), ps, indent);
		}
	}

	protected void putDateTimeValueInXmlIfNotNull(String tag, Date value, PrintStream ps, int indent) {
		if (value != null) {
			putStringValueInXmlIfNotNull(tag, dateFormat().format(value), ps, indent);
		}
	}

	/** GPX times are UTC, e.g. 2020-05-01T10:30:00Z. */
	public static SimpleDateFormat dateFormat() {
		// A new instance per call, since SimpleDateFormat keeps mutable state and is not safe to
		// share between threads; the literal Z is only correct because the zone is set to UTC
		// below.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	private static void indent(PrintStream ps, int indent) {
		for (int i = 0; i < indent; i++) {
			ps.print('\t');
		}
	}

	/** Escapes text for an XML attribute or element. */
	public static String escape(String text) {
		// & is replaced first; if it came later it would turn the &lt; just written into &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
