/*
 * Holds a track's name, desc and ordered segments. It writes a trk at depth 1, with name and desc
 * at depth 2 before the segments, as the GPX sequence requires.
 */
package at.zenvebex.gpx.data;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A trk: name, description and its segments.
 */
public class GPXTrack extends GPXBaseEntity {

	/**
	 * Tag name also used by the parser to recognise trk elements.
	 */
	public static class XML {

		public static final String TAG_TRK = "trk";
	}

	private String name;
	private String userDescription;
	private final List<GPXSegment> segments = new ArrayList<GPXSegment>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The desc element. */
	public String getUserDescription() {
		return userDescription;
	}

	public void setUserDescription(String userDescription) {
		this.userDescription = userDescription;
	}

	public List<GPXSegment> getSegments() {
		return segments;
	}

	public void addSegment(GPXSegment segment) {
		segments.add(segment);
	}

	@Override
	public void toGPX(PrintStream ps) {
		openXmlTag(XML.TAG_TRK, ps, new ArrayList<String>(), new ArrayList<String>(), true, 1);
		// A null name or desc writes no element at all, not an empty one.
		putStringValueInXmlIfNotNull("name", name, ps, 2);
		putStringValueInXmlIfNotNull("desc", userDescription, ps, 2);
		for (GPXSegment segment : segments) {
			segment.toGPX(ps);
		}
		closeXmlTag(XML.TAG_TRK, ps, true, 1);
	}
}
