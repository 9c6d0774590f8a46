/*
 * Streams a KML document through SAX callbacks into SQLite. Document and Folder elements become
 * feature_table rows, and each Placemark becomes a waypoint_table row. LineString, Polygon and
 * Track children of a Placemark add rows to their own tables, linked by the placemark's row id.
 * Boolean flags and an element-name stack record where the parser is, and characters() gathers
 * element text that endElement consumes. Style and StyleMap definitions are collected into maps
 * and resolved onto a placemark when it closes, along with its measured length and area. Each
 * element boundary checks the shared status and the database, and aborts the parse with a
 * SAXException when the user stops it or the database closes.
 */
package at.zenvebex.android.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import at.zenvebex.android.entity.CoordinatesEncoded;
import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.ExtendedDataItem;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.KmlNetworkLink;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.android.mapext.SphericalUtil;
import at.zenvebex.android.utils.PlacemarkUtils;
import at.zenvebex.android.utils.Utils;
import at.zenvebex.geospatial.Placemark;
import at.zenvebex.geospatial.Properties;
import at.zenvebex.geospatial.geometry.Geometry;
import at.zenvebex.geospatial.geometry.GeometryTypeEnum;
import at.zenvebex.geospatial.geometry.LineString;
import at.zenvebex.geospatial.geometry.Point;
import at.zenvebex.geospatial.geometry.Polygon;
import at.zenvebex.geospatial.geometry.Track;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance holds all parse state, so it serves one parse at a time; startDocument resets most
 * of that state before each run.
 */
public class KMLHandle extends DefaultHandler {

    /**
     * Target of every insert and update; it is also checked with isOpen at each element boundary
     * so that a closed database stops the parse.
     */
    private SQLiteDatabase database;

	/**
	 * Shared with whoever can stop the import: it is read under its own monitor for the stop flag,
	 * and it receives the imported-placemark count and each finished network link.
	 */
	private XMLHandleStatus status;

	/**
	 * Its id is written into every inserted row, and its name without extension names the folder
	 * under basePath where relative icon and picture paths are resolved.
	 */
	private FileOpen file;

	// Helper fields
	private boolean inFolder = false;
	/**
	 * These are plain booleans, not depth counters: closing a nested Folder or Document clears the
	 * flag even while an outer one is still open; nesting depth is tracked by parentIds and
	 * treeLevel instead.
	 */
	private boolean inDocument = false;
	private boolean inStyle = false;
	private boolean inIconStyle;
	private boolean inLabelStyle;
	private boolean inLineStyle;
	private boolean inPolyStyle;
	private boolean inStyleMap = false;
	private boolean inNormalPair = false;

	private boolean inPlacemark = false;
	private boolean inPoint = false;
	private boolean inLineString = false;
	private boolean inPolygon = false;
	private boolean inOuterBoundary;
	private boolean inInnerBoundary;
	private boolean inLookAt;
	private boolean inTrack = false;
	private boolean inExtendedData;
	private boolean inNetworkLink;
	private boolean inLink;

	/**
	 * Built between a NetworkLink start and end tag, then handed to status when the element
	 * closes; it is null outside a NetworkLink.
	 */
	private KmlNetworkLink networkLink;
	
	private long startTime;

	/**
	 * treeLevel is the number of open Document/Folder elements, so it rises at each start and
	 * falls at each end; treePosition counts the Document/Folder rows inserted so far and never
	 * falls, giving document order. For Document > Folder > Folder the levels are 0, 1, 2 and the
	 * positions 0, 1, 2; a later sibling Folder gets level 2 and position 3.
	 */
	private int treeLevel;
	private int treePosition;
	
	/**
	 * Row id of the open placemark, used as the foreign key of polyline, polygon and track rows;
	 * it is reset to 0 when the placemark closes.
	 */
	private Long placemarkId = 0l;

	/**
	 * Names of the open elements. endElement pops before it dispatches, so there the top is the
	 * parent of the closing element and the entry below it is the grandparent.
	 */
	private List<String> elementStack;
	private String basePath;
	/**
	 * In-memory geometry model of the open placemark, used only to compute the type, length and
	 * area; it is non-null only between Placemark start and end.
	 */
	private Placemark placemark;
	/**
	 * Data items of the open placemark, cleared at each Placemark start and partly moved into
	 * dedicated columns when it ends.
	 */
	private ExtendedData extendedData;
	/**
	 * Output of readPointCoordinates, read right after a successful call; altitude is null when
	 * the text has only two numbers.
	 */
	private Double latitude;
	private Double longitude;
	private Double altitude;
	/**
	 * Id of the Style being read, or null outside a Style or when the Style has no id attribute;
	 * styleMapId plays the same role for StyleMap.
	 */
	private String styleId = null;
	private String styleMapId = null;

	// Track fields
	private List<String> trackAngles = new ArrayList<String>();
	/**
	 * Per-track lists filled child by child and joined with newlines when the Track closes.
	 */
	private List<LatLng> trackCoordinates = new ArrayList<LatLng>();
	private List<String> trackSpeeds = new ArrayList<String>();
	private List<String> trackWhens = new ArrayList<String>();

	/**
	 * Shared styles: style id mapped to waypoint_table column names and their values, filled while
	 * a Style is read and copied onto placemarks at Placemark end.
	 */
	private Map<String, HashMap<String, String>> styles = new HashMap<String, HashMap<String, String>>();
	/**
	 * StyleMap id mapped to the style id given by its "normal" Pair.
	 */
	private Map<String, String> styleMapping = new HashMap<String, String>();

	/**
	 * Text of the current element; reset at every start and end tag, so at a leaf's end it holds
	 * exactly that leaf's content.
	 */
	private StringBuilder text;

	/**
	 * Row ids of the open Document/Folder elements as a stack; the top is the parent of any row
	 * inserted now, and an empty stack means parent 0.
	 */
	private List<Long> parentIds = new ArrayList<Long>();

	private ContentValues featureValues = new ContentValues();
	/**
	 * Reused buffers: placemarkValues accumulates across a whole Placemark and is written with one
	 * update at its end, while the others are cleared when their element starts.
	 */
	private ContentValues placemarkValues = new ContentValues();
	private ContentValues polylineValues = new ContentValues();
	private ContentValues polygonValues = new ContentValues();
	private ContentValues trackValues = new ContentValues();

	public KMLHandle(SQLiteDatabase database, String basePath, FileOpen file, XMLHandleStatus status) {
		super();
		this.database = database;
		this.file = file;
		this.status = status;
		this.basePath = basePath;
	}

	/**
	 * Called once by the SAX parser before any element; it clears the flags, stacks, styles and
	 * buffers so that a reused handler starts from a root state.
	 */
	public void startDocument() {
		inFolder = false;
		inDocument = false;
		inStyle = false;
		inPlacemark = false;
		inPoint = false;
		inLineString = false;
		inPolygon = false;
		inTrack = false;
		inNetworkLink = false;
		inLink = false;
		networkLink = null;

		parentIds.clear();
		styles.clear();

		startTime = Calendar.getInstance().getTimeInMillis();

		treeLevel = 0;
		treePosition = 0;
		placemark = null;
		text = new StringBuilder();

		elementStack = new ArrayList<String>();
		
		extendedData = new ExtendedData();
	}

	public void endDocument() {

		parentIds.clear();
	}

	/**
	 * Records the element, clears the text buffer, then opens whatever row or state the element
	 * name calls for. The stop and open-database checks throw outside the try so they end the
	 * parse; any other exception inside is swallowed, which skips the rest of that element's setup
	 * while parsing continues.
	 */
	public void startElement(String namespaceUri, String localName, String qName, Attributes atts) throws SAXException {

		synchronized (status) {
			if (status.isStopped()) {
				throw new SAXException("\nStop parsing by user");
			}
		}

		if (!database.isOpen()) {
			throw new SAXException("\nStop parsing by user");
		}

		try {

			// Pushed before dispatch, so the stack stays aligned with endElement's pop even when
			// the code below fails.
			elementStack.add(localName);

			text.setLength(0);

			featureValues.clear();

			// Top-level Documents and Folders get parent 0.
			Long parentId = parentIds.size() == 0 ? 0L : parentIds.get(parentIds.size() - 1);

			if (localName.equals("Document")) {

				inDocument = true;

				featureValues.put("fea_parent", parentId);
				featureValues.put("fea_type", 1);
				featureValues.put("fea_file_id", file.getId());
				featureValues.put("fea_tree_level", treeLevel);
				featureValues.put("fea_tree_position", treePosition);
				// Only rows with no parent (parentId 0) are marked shown in the tree.
				featureValues.put("fea_tree_show", parentId.longValue() <= 0L ? 1 : 0);

				// Inserted at once so its id can serve as parent for nested rows, and so name,
				// description and LookAt values can later be written to it by id.
				long insertId = database.insertOrThrow("feature_table", "fea_type", featureValues);

				parentIds.add(insertId);
				treeLevel++;
				treePosition++;
			} else if (localName.equals("Folder")) {

				inFolder = true;

				featureValues.put("fea_parent", parentId);
				featureValues.put("fea_type", 2);
				featureValues.put("fea_file_id", file.getId());
				featureValues.put("fea_tree_level", treeLevel);
				featureValues.put("fea_tree_position", treePosition);
				featureValues.put("fea_tree_show", parentId.longValue() <= 0L ? 1 : 0);

				long insertId = database.insertOrThrow("feature_table", "fea_type", featureValues);

				parentIds.add(insertId);
				treeLevel++;
				treePosition++;
			} else if (localName.equals("Placemark")) {

				inPlacemark = true;

				placemarkValues.clear();

				placemarkValues.put("pla_parent", parentId);
				placemarkValues.put("pla_file_id", file.getId());
				placemarkValues.put("tree_level", treeLevel);

				// The row is inserted at the start with only parent, file and level, so that
				// geometry rows created inside the placemark can reference its id; every other
				// column is filled through placemarkValues and written by the update at Placemark
				// end.
				placemarkId = database.insertOrThrow("waypoint_table", "pla_parent", placemarkValues);

				placemark = new Placemark();

				// Counted at the start, so a placemark whose later processing fails is still
				// included in the count.
				status.setNumberOfPlacemarkImported(status.getNumberOfPlacemarkImported() + 1);
				
				extendedData.clear();
			} else if (inPlacemark && localName.equals("Point")) {

				inPoint = true;

				// Waypoint type 1 to 4 means point, line, polygon or track; when a placemark holds
				// several geometries, the last one to start sets the type.
				placemarkValues.put("pla_waypoint_type", 1);
			} else if (inPlacemark && localName.equals("LineString")) {

				inLineString = true;

				polylineValues.clear();

				polylineValues.put("pol_placemark_id", placemarkId);

				placemarkValues.put("pla_waypoint_type", 2);
			} else if (inPlacemark && localName.equals("Polygon")) {

                inPolygon = true;

				polygonValues.clear();

				polygonValues.put("gon_placemark_id", placemarkId);

				placemarkValues.put("pla_waypoint_type", 3);
			} else if (inPlacemark && localName.equals("outerBoundaryIs")) {

				inOuterBoundary = true;
			} else if (inPlacemark && localName.equals("innerBoundaryIs")) {

				inInnerBoundary = true;

			} else if (localName.equals("LookAt")) {

				inLookAt = true;

			} else if (localName.equals("Style")) {

				// A Style inside a Placemark usually has no id, so no map entry is made and its
				// color and width values go straight to placemarkValues in endElement.
				styleId = atts.getValue("id");

				// An existing entry is kept, so a repeated id adds to and overwrites the earlier
				// values key by key.
				if (styleId != null && !styles.containsKey(styleId)) {
					styles.put(styleId, new HashMap<String, String>());
				}

				inStyle = true;

			} else if (localName.equals("StyleMap")) {

				styleMapId = atts.getValue("id");

				inStyleMap = true;

			} else if (inStyle && localName.equals("IconStyle")) {

				inIconStyle = true;

			} else if (inStyle && localName.equals("LabelStyle")) {

				inLabelStyle = true;

			} else if (inStyle && localName.equals("LineStyle")) {

				inLineStyle = true;

			} else if (inStyle && localName.equals("PolyStyle")) {

				inPolyStyle = true;

			} else if (localName.equals("Track")) {

				inTrack = true;

				trackValues.clear();
				trackAngles.clear();
				trackCoordinates.clear();
				trackSpeeds.clear();
				trackWhens.clear();

				trackValues.put("tra_placemark_id", placemarkId);

				placemarkValues.put("pla_waypoint_type", 4);
			} else if (inPlacemark && localName.equals("ExtendedData")) {
				
				inExtendedData = true;
			} else if (inExtendedData && localName.equals("Data")) {
				
				// The item starts with only its name; the value and displayName children that
				// close later fill in the last item added.
				ExtendedDataItem item = new ExtendedDataItem();
				item.setName(atts.getValue("name"));
				
				extendedData.add(item);
				
			} else if (localName.equals("NetworkLink")) {
				
				inNetworkLink = true;
				
				networkLink = new KmlNetworkLink();
			} else if (inNetworkLink && localName.equals("Link")) {
			
				inLink = true;
			}

		} catch (Exception ex) {

		}
	}

	/**
	 * Pops the element, then stores the gathered text or closes the state that belongs to the
	 * element. As in startElement, only the stop and database checks end the parse, and other
	 * exceptions drop just that element's handling.
	 */
	public void endElement(String namespaceUri, String localName, String qName) throws SAXException {

		synchronized (status) {
			if (status.isStopped()) {
				throw new SAXException("\nStop parsing by user");
			}
		}

		if (!database.isOpen()) {
			throw new SAXException("\nStop parsing by user");
		}

		try {
			// Popped first, so the checks below that read the stack top see the parent of the
			// closing element.
			if (elementStack.size() > 0) {
				elementStack.remove(elementStack.size() - 1);
			}

			if (localName.equals("Document")) {

				inDocument = false;

				if (parentIds.size() > 0) {
					parentIds.remove(parentIds.size() - 1);
				}

				// Only treeLevel falls here; treePosition keeps counting so that sibling rows get
				// increasing positions.
				treeLevel--;
			} else if (localName.equals("Folder")) {

				inFolder = false;

				if (parentIds.size() > 0) {
					parentIds.remove(parentIds.size() - 1);
				}

				treeLevel--;
			} else if (localName.equals("Placemark")) {

				inPlacemark = false;

				// The style name is redirected at most once through a StyleMap, then every known
				// key of that style is copied, overwriting any inline value already put. For
				// example styleUrl "#m1" with m1 mapped to s1 copies the values of style s1. Only
				// styles read before this Placemark closes can apply.
				if(placemarkValues.containsKey("pla_style")) {
					
					String sytleName = placemarkValues.getAsString("pla_style");
					
					if(styleMapping.containsKey(sytleName)) {
						sytleName = styleMapping.get(sytleName);
					}
					
					if(styles.containsKey(sytleName)) {
						
						HashMap<String, String> values = styles.get(sytleName);
						
						if(values.containsKey("pla_stype_icon_color")) {
							placemarkValues.put("pla_stype_icon_color", values.get("pla_stype_icon_color"));
						}
						if(values.containsKey("pla_stype_icon_color_mode")) {
							placemarkValues.put("pla_stype_icon_color_mode", values.get("pla_stype_icon_color_mode"));
						}
						if(values.containsKey("pla_stype_icon_scale")) {
							placemarkValues.put("pla_stype_icon_scale", values.get("pla_stype_icon_scale"));
						}
						if(values.containsKey("pla_stype_icon_href")) {
							
							String href = values.get("pla_stype_icon_href");
							
							// A non-http href is taken as relative to a folder named after the
							// file. With basePath "/data", a file named "trip" and href
							// "icons/a.png", the stored value is the file URI of
							// "/data/trip/icons/a.png".
							if(!href.startsWith("http")) {
								String path = basePath + "/" + file.getNameNoExt() + "/" + href;
								File iconFile = new File(path);
								href = Uri.fromFile(iconFile).toString();
							}  
							
							placemarkValues.put("pla_stype_icon_href", href);
						}
						
						if(values.containsKey("pla_stype_label_color")) {
							placemarkValues.put("pla_stype_label_color", values.get("pla_stype_label_color"));
						}
						if(values.containsKey("pla_stype_label_color_mode")) {
							placemarkValues.put("pla_stype_label_color_mode", values.get("pla_stype_label_color_mode"));
						}
						if(values.containsKey("pla_stype_label_scale")) {
							placemarkValues.put("pla_stype_label_scale", values.get("pla_stype_label_scale"));
						}
						
						if(values.containsKey("pla_stype_line_color")) {
							placemarkValues.put("pla_stype_line_color", values.get("pla_stype_line_color"));
						}
						if(values.containsKey("pla_stype_line_color_mode")) {
							placemarkValues.put("pla_stype_line_color_mode", values.get("pla_stype_line_color_mode"));
						}
						if(values.containsKey("pla_stype_line_width")) {
							placemarkValues.put("pla_stype_line_width", values.get("pla_stype_line_width"));
						}
						
						if(values.containsKey("pla_stype_poly_color")) {
							placemarkValues.put("pla_stype_poly_color", values.get("pla_stype_poly_color"));
						}
						if(values.containsKey("pla_stype_poly_color_mode")) {
							placemarkValues.put("pla_stype_poly_color_mode", values.get("pla_stype_poly_color_mode"));
						}
						if(values.containsKey("pla_stype_poly_outline")) {
							placemarkValues.put("pla_stype_poly_outline", values.get("pla_stype_poly_outline"));
						}
						if(values.containsKey("pla_stype_poly_fill")) {
							placemarkValues.put("pla_stype_poly_fill", values.get("pla_stype_poly_fill"));
						}
					}
				}
				
				
				// One geometry gives its own type value, several give GeometryCollection, and none
				// gives 0.
				placemark.setGeometryType(placemark.getGeometries().getGeometriesSize() == 1 ? placemark.getGeometries().getGeometry(0).getType().getIntValue() : placemark.getGeometries().getGeometriesSize() > 1 ? GeometryTypeEnum.GeometryCollection.getIntValue() : 0);
				placemark.setName(placemark.getProperty(Properties.name.name()));

				// Lengths of lines, rings and tracks are summed; polygon areas are added for outer
				// rings and subtracted for holes.
				double length = 0;
				double area = 0;

				if (placemark.getGeometries() != null && placemark.getGeometries().getGeometries() != null) {
					for (Geometry geometry : placemark.getGeometries().getGeometries()) {
						if (geometry instanceof LineString) {
							List<LatLng> coordinates = ((LineString) geometry).getCoordinates();
							// At least two points are needed for a length, and three for a polygon
							// area.
							if (coordinates != null && coordinates.size() > 1) {
								length += SphericalUtil.computeLength(coordinates);
							}
						} else if (geometry instanceof Polygon) {
							// Each coordinates ring creates its own Polygon, and an inner ring
							// sets only hole coordinates. Such a ring is measured here from its
							// hole list, so its length is added to the sum and its area subtracted.
							List<LatLng> coordinates = ((Polygon) geometry).getCoordinates();
							boolean hole = coordinates == null;
							if (coordinates == null) {
								coordinates = ((Polygon) geometry).getHoleCoordinates();
							}
							if (coordinates != null && coordinates.size() > 2) {
								length += SphericalUtil.computeLength(coordinates);
								area += hole ? -SphericalUtil.computeArea(coordinates) : SphericalUtil.computeArea(coordinates);
							}
						} else if (geometry instanceof Track) {
							List<LatLng> coordinates = ((Track) geometry).getCoordinates();
							if (coordinates != null && coordinates.size() > 1) {
								length += SphericalUtil.computeLength(coordinates);
							}
						}
					}
				}

				// These keys, like the style keys above, are stored exactly as spelled, so they
				// must match the table's column names letter for letter.
				placemarkValues.put("pla_meansure_length", length);
				placemarkValues.put("pla_meansure_area", area);

				// When extendedData.parserDescription accepts the description text, the raw
				// description is not stored; a "notes" item can then supply pla_description below.
				if(placemarkValues.containsKey("pla_description")) {
					if(extendedData.parserDescription(placemarkValues.getAsString("pla_description"))) {
						placemarkValues.remove("pla_description");
					}
				}
				
				// Known items are moved into their own columns and removed, so that pla_extensions
				// holds only the remaining items.
				if(extendedData.containsKey("pictures")) {
					// Picture values are passed with the same base folder used for relative icon
					// paths.
					placemarkValues.put("pla_pictures", Utils.proccessPictureString(basePath + "/" + file.getNameNoExt() + "/", extendedData.get("pictures").getValue()));
					extendedData.remove("pictures");
				}
				if(extendedData.containsKey("rating")) {
					placemarkValues.put("pla_rating", extendedData.get("rating").getValue());
					extendedData.remove("rating");
				}
				if(extendedData.containsKey("link")) {
					placemarkValues.put("pla_link", extendedData.get("link").getValue());
					extendedData.remove("link");
				}
				if(extendedData.containsKey("notes")) {
					placemarkValues.put("pla_description", extendedData.get("notes").getValue());
					extendedData.remove("notes");
				}
				
				if(extendedData.size() > 0) {
					placemarkValues.put("pla_extensions", extendedData.toString());
				}
				
				
				// Fills the row that was inserted when the Placemark started.
				database.update("waypoint_table", placemarkValues, "_id=?", new String[] { String.valueOf(placemarkId) });

				// Cleared so that the next placemark starts with empty values and with no row id.
				placemarkValues.clear();
				placemarkId = 0L;
				placemark = null;
			} else if (localName.equals("name")) {

				// The name belongs to the placemark if one is open. Otherwise, outside a
				// NetworkLink, it goes to the innermost open Document or Folder row, and
				// otherwise to a pending NetworkLink.
				if (inPlacemark) {

					placemarkValues.put("pla_name", text.toString());

					placemark.addProperty(Properties.name.name(), text.toString());
				} else if (!inNetworkLink && (inFolder || inDocument) && parentIds.size() > 0) {

					long rowId = parentIds.get(parentIds.size() - 1);

					featureValues.clear();

					featureValues.put("fea_name", text.toString());

					database.update("feature_table", featureValues, "_id=?", new String[] { String.valueOf(rowId) });

				} else if(inNetworkLink && networkLink != null) {
					
					networkLink.setName(text.toString());
				}
			} else if (inPlacemark && localName.equals("address")) {

				// Address and phone number are stored only for placemarks; elsewhere they are
				// ignored.
				placemarkValues.put("pla_address", text.toString());

				placemark.addProperty(Properties.address.name(), text.toString());
			} else if (inPlacemark && localName.equals("phoneNumber")) {
				
				placemark.addProperty(Properties.phoneNumber.name(), text.toString());

				placemarkValues.put("pla_phoneNumber", text.toString());
			} else if (localName.equals("description")) {

				if (inPlacemark) {

					placemarkValues.put("pla_description", text.toString());

					placemark.addProperty(Properties.description.name(), text.toString());
				} else if ((inFolder || inDocument) && parentIds.size() > 0) {

					long rowId = parentIds.get(parentIds.size() - 1);

					featureValues.clear();

					featureValues.put("fea_desc", text.toString());

					database.update("feature_table", featureValues, "_id=?", new String[] { String.valueOf(rowId) });
				}
			} else if (localName.equals("Point")) {

				inPoint = false;
			} else if (localName.equals("LineString")) {

				inLineString = false;

				// pol_placemark_id is put when the LineString starts, so the row is inserted even
				// when no coordinates were read.
				if (polylineValues.size() > 0) {
                    polylineValues.put("pol_file_id", file.getId());

					database.insertOrThrow("polyline_table", "pol_placemark_id", polylineValues);
				}
			} else if (localName.equals("Polygon")) {

				inPolygon = false;

                if (polygonValues.size() > 0) {

				    polygonValues.put("gon_file_id", file.getId());

					database.insertOrThrow("polygon_table", "gon_placemark_id", polygonValues);
				}

			} else if (localName.equals("extrude")) {

				// extrude, tessellate and altitudeMode go to whichever geometry is open; a Track
				// takes only altitudeMode.
				if (inLineString) {

					polylineValues.put("pol_extrude", text.toString());
				} else if (inPolygon) {

					polygonValues.put("gon_extrude", text.toString());
				}

			} else if (localName.equals("tessellate")) {

				if (inLineString) {

					polylineValues.put("pol_tessellate", text.toString());
				} else if (inPolygon) {

					polygonValues.put("gon_tessellate", text.toString());
				}

			} else if (localName.equals("altitudeMode")) {

				if (inLineString) {

					polylineValues.put("pol_altitudeMode", text.toString());
				} else if (inPolygon) {

					polygonValues.put("gon_altitudeMode", text.toString());
				} else if (inTrack) {

					trackValues.put("tra_altitudeMode", text.toString());
				}
			} else if (localName.equals("outerBoundaryIs")) {

				inOuterBoundary = false;
			} else if (localName.equals("innerBoundaryIs")) {

				inInnerBoundary = false;
			} else if (localName.equals("coordinates")) {

				// Trimmed local copy; it shadows the buffer field for the rest of this branch.
				String text = this.text.toString().trim();

				boolean hasText = false;

				Geometry geometry = null;

				if (inPlacemark) {

					if (inPoint) {

						// Point text such as "16.37,48.21,0" gives longitude 16.37, latitude 48.21
						// and altitude 0, read as longitude first.
						hasText = readPointCoordinates(text);

						if (hasText) {

							placemarkValues.put("pla_latitude", latitude);
							placemarkValues.put("pla_longitude", longitude);
							placemarkValues.put("pla_altitude", altitude);

							geometry = new Point();

							geometry.setCoordinates(parseLatLng(text));
						}
					} else if (inLineString) {
						
						geometry = new LineString();
						
						// The encoder returns both the parsed points, used for the geometry and
						// measurements, and the encoded form stored in the polyline row; the first
						// point becomes the placemark's own position with altitude 0.
						CoordinatesEncoded points = PolyUtil.encodeFromCoordinates(text);
						geometry.setCoordinates(points.getPoints());
                        
						if(points.getPoints().size() > 0) {
							LatLng coordinate = points.getPoints().get(0);
							placemarkValues.put("pla_latitude", coordinate.latitude);
							placemarkValues.put("pla_longitude", coordinate.longitude);
							placemarkValues.put("pla_altitude", 0);
						}

						polylineValues.put("pol_coordinates", points.getCoordinates());
					} else if (inPolygon) {
						
						geometry = new Polygon();
						
						CoordinatesEncoded points = PolyUtil.encodeFromCoordinates(text);
                        
						// After coordinates is popped, the stack ends Polygon, innerBoundaryIs,
						// LinearRing for a hole, so the grandparent decides between hole and outer
						// coordinates.
						if(elementStack.size()-1 > 0 && elementStack.get(elementStack.size()-2).equals("innerBoundaryIs")) {
							((Polygon)geometry).setHoleCoordinates(points.getPoints());
						} else {
							geometry.setCoordinates(points.getPoints());
						}
                        
                        // Only the outer ring sets the placemark's position.
                        if(inOuterBoundary) {
                        	if(points.getPoints().size() > 0) {
    							LatLng coordinate = points.getPoints().get(0);
    							placemarkValues.put("pla_latitude", coordinate.latitude);
    							placemarkValues.put("pla_longitude", coordinate.longitude);
    							placemarkValues.put("pla_altitude", 0);
    						}
                            polygonValues.put("gon_outerBoundary", points.getCoordinates());
                        } else if(inInnerBoundary) {
                            polygonValues.put("gon_innerBoundary", points.getCoordinates());
                        }
					}
					
					if(placemark != null && geometry != null) {
						placemark.getGeometries().addGeometry(geometry);
					}
				}
			} else if (localName.equals("visibility")) {

				if (inPlacemark) {

					placemarkValues.put("pla_visibility", text.toString());

					placemark.addProperty(Properties.visibility.name(), text.toString());
				} else if (inFolder || inDocument) {

					featureValues.put("fea_visibility", text.toString());
				}
			} else if (localName.equals("styleUrl")) {

				if (inPlacemark) {

					// Every "#" is removed, so "#s1" matches a Style with id "s1".
					placemarkValues.put("pla_style", text.toString().replace("#", ""));

					placemark.addProperty(Properties.styleUrl.name(), text.toString().replace("#", ""));
				} else if(inStyleMap && inNormalPair) {
					
					// The parent must be a Pair; inNormalPair is set when the Pair's key closes,
					// so the key has to precede the styleUrl.
					if(elementStack.get(elementStack.size()-1).equals("Pair")) {
						
						String styleUrln = text.toString().replace("#", "");
						
						if(styleMapId != null) {
							styleMapping.put(styleMapId, styleUrln);
						}
					}
				}

			} else if (localName.equals("LookAt")) {

				inLookAt = false;
			} else if (inLookAt && localName.equals("longitude")) {

				// LookAt values are kept as text on the placemark, or written straight to the
				// innermost open Document/Folder row when no placemark is open.
				if (inPlacemark) {

					placemarkValues.put("pla_lookat_longitude", text.toString());
				} else if ((inFolder || inDocument) && parentIds.size() > 0) {

					long rowId = parentIds.get(parentIds.size() - 1);

					featureValues.clear();

					featureValues.put("fea_lookat_longitude", text.toString());

					database.update("feature_table", featureValues, "_id=?", new String[] { String.valueOf(rowId) });
				}
			} else if (inLookAt && localName.equals("latitude")) {

				if (inPlacemark) {

					placemarkValues.put("pla_lookat_latitude", text.toString());
				} else if ((inFolder || inDocument) && parentIds.size() > 0) {

					long rowId = parentIds.get(parentIds.size() - 1);

					featureValues.clear();

					featureValues.put("fea_lookat_latitude", text.toString());

					database.update("feature_table", featureValues, "_id=?", new String[] { String.valueOf(rowId) });
				}
			} else if (inLookAt && localName.equals("altitude")) {

				if (inPlacemark) {

					placemarkValues.put("pla_lookat_altitude", text.toString());
				} else if ((inFolder || inDocument) && parentIds.size() > 0) {

					long rowId = parentIds.get(parentIds.size() - 1);

					featureValues.clear();

					featureValues.put("fea_lookat_altitude", text.toString());

					database.update("feature_table", featureValues, "_id=?", new String[] { String.valueOf(rowId) });
				}
			} else if (inLookAt && localName.equals("heading")) {

				if (inPlacemark) {

					placemarkValues.put("pla_lookat_heading", text.toString());
				} else if ((inFolder || inDocument) && parentIds.size() > 0) {

					long rowId = parentIds.get(parentIds.size() - 1);

					featureValues.clear();

					featureValues.put("fea_lookat_heading", text.toString());

					database.update("feature_table", featureValues, "_id=?", new String[] { String.valueOf(rowId) });
				}
			} else if (inLookAt && localName.equals("tilt")) {

				if (inPlacemark) {

					placemarkValues.put("pla_lookat_tilt", text.toString());
				} else if ((inFolder || inDocument) && parentIds.size() > 0) {

					long rowId = parentIds.get(parentIds.size() - 1);

					featureValues.clear();

					featureValues.put("fea_lookat_tilt", text.toString());

					database.update("feature_table", featureValues, "_id=?", new String[] { String.valueOf(rowId) });
				}
			} else if (inLookAt && localName.equals("range")) {

				if (inPlacemark) {

					placemarkValues.put("pla_lookat_range", text.toString());
				} else if ((inFolder || inDocument) && parentIds.size() > 0) {

					long rowId = parentIds.get(parentIds.size() - 1);

					featureValues.clear();

					featureValues.put("fea_lookat_range", text.toString());

					database.update("feature_table", featureValues, "_id=?", new String[] { String.valueOf(rowId) });
				}
			} else if (localName.equals("Style")) {

				inStyle = false;
				styleId = null;

			} else if (localName.equals("key") && elementStack.get(elementStack.size() - 1).equals("Pair")) {

				if(text.toString().equals("normal")) {
					inNormalPair = true;
				} else {
					inNormalPair = false;
				}

			} else if (localName.equals("StyleMap")) {
				
				inStyleMap = false;
				styleMapId = null;
				
				inNormalPair = false;
				
			} else if (localName.equals("IconStyle")) {

				inIconStyle = false;

			} else if (localName.equals("LabelStyle")) {

				inLabelStyle = false;

			} else if (localName.equals("LineStyle")) {

				inLineStyle = false;

			} else if (localName.equals("PolyStyle")) {

				inPolyStyle = false;

			} else if (inStyle && localName.equals("color")) {

				// KML colors are converted with PlacemarkUtils.getColorHexFromBGR; the result goes
				// to the shared style when inside an id'd Style, and otherwise onto the placemark
				// as an inline style.
				String style = String.valueOf(PlacemarkUtils.getColorHexFromBGR(text.toString()));
				
					if(styleId != null && styles.containsKey(styleId)) {
					
						if (inIconStyle) {
	
							styles.get(styleId).put("pla_stype_icon_color", style);
						} else if (inLabelStyle) {
	
							styles.get(styleId).put("pla_stype_label_color", style);
						} else if (inLineStyle) {
	
							styles.get(styleId).put("pla_stype_line_color", style);
						} else if (inPolyStyle) {
	
							styles.get(styleId).put("pla_stype_poly_color", style);
						}
					} else if(inPlacemark && placemarkValues != null) {
						
						if (inIconStyle) {
	
							placemarkValues.put("pla_stype_icon_color", style);
						} else if (inLabelStyle) {
							
							placemarkValues.put("pla_stype_label_color", style);
						} else if (inLineStyle) {
	
							placemarkValues.put("pla_stype_line_color", style);
						} else if (inPolyStyle) {
	
							placemarkValues.put("pla_stype_poly_color", style);
						}
					}

			} else if (inStyle && localName.equals("scale")) {

				if(styleId != null && styles.containsKey(styleId)) {
					
					if (inIconStyle) {

						styles.get(styleId).put("pla_stype_icon_scale", text.toString());
					} else if (inLabelStyle) {

						styles.get(styleId).put("pla_stype_label_scale", text.toString());
					}
				}
				
			} else if (inIconStyle && localName.equals("href")) {

				if(styleId != null && styles.containsKey(styleId)) {
					
					styles.get(styleId).put("pla_stype_icon_href", text.toString());
				}
			} else if (inStyle && localName.equals("width")) {

				if(styleId != null && styles.containsKey(styleId)) {
					
					if(inLineStyle) {
						styles.get(styleId).put("pla_stype_line_width", text.toString());
					}
				} else if(inPlacemark && placemarkValues != null) {
					
					if(inLineStyle) {
						placemarkValues.put("pla_stype_line_width", text.toString());
					}
				}
			} else if (inStyle && localName.equals("colorMode")) {

				if(styleId != null && styles.containsKey(styleId)) {
					
					if (inIconStyle) {
	
						styles.get(styleId).put("pla_stype_icon_color_mode", text.toString()); 
					} else if (inLabelStyle) {
	
						styles.get(styleId).put("pla_stype_label_color_mode", text.toString());
					} else if (inLineStyle) {
	
						styles.get(styleId).put("pla_stype_line_color_mode", text.toString());
					} else if (inPolyStyle) {
	
						styles.get(styleId).put("pla_stype_poly_color_mode", text.toString());
					}
				}
			} else if (inStyle && localName.equals("fill")) {

				if(styleId != null && styles.containsKey(styleId) && inPolyStyle) {
					styles.get(styleId).put("pla_stype_poly_fill", text.toString());
				}
			} else if (inStyle && localName.equals("outline")) {

				if(styleId != null && styles.containsKey(styleId) && inPolyStyle) {
					styles.get(styleId).put("pla_stype_poly_outline", text.toString());
				}
			} else if (inTrack && localName.equals("angles")) {

				// Each track child is kept as raw text; at Track end the lists are joined with a
				// newline after every entry, so "a" and "b" become "a\nb\n".
				trackAngles.add(text.toString());
			} else if (inTrack && localName.equals("coord")) {

				// Track coordinates are space-separated, such as "16.3 48.2 200", which splits on
				// whitespace into latitude 48.2 and longitude 16.3; the first coordinate also sets
				// the placemark's position and altitude.
				LatLng point = parseLatLng(text.toString());

				if (trackCoordinates.size() == 0) {
					
					if (readPointCoordinates(text.toString())) {
						placemarkValues.put("pla_latitude", latitude);
						placemarkValues.put("pla_longitude", longitude);
						placemarkValues.put("pla_altitude", altitude);
					}
				}
				
				// Unparseable coordinates are dropped, so the coordinate list can be shorter than
				// the when and angle lists.
				if (point != null) {
					trackCoordinates.add(point);
				}

			} else if (inTrack && localName.equals("speed")) {

				trackSpeeds.add(text.toString());
			} else if (inTrack && localName.equals("when")) {

				trackWhens.add(text.toString());
			} else if (localName.equals("when") && inPlacemark && elementStack.size() > 0 && elementStack.get(elementStack.size() - 1).equals("TimeStamp")) {
				
				placemarkValues.put("pla_timestamp", text.toString().replace("T", " ").replace("Z", ""));
			} else if (localName.equals("Track")) {

				inTrack = false;

				StringBuilder trackAnglesText = new StringBuilder();

				for (String angle : trackAngles) {
					trackAnglesText.append(angle);
					trackAnglesText.append("\n");
				}

				trackValues.put("tra_angles", trackAnglesText.toString());

				// The collected points are encoded once: the encoded form is stored in the track
				// row, and the points are added to the placemark's geometry so that its length
				// counts at Placemark end.
				CoordinatesEncoded points = PolyUtil.encodeFromCoordinates(trackCoordinates);
                
				trackValues.put("tra_coords", points.getCoordinates());
				
				if(placemark != null) {
					Geometry<List<LatLng>> track = new Track();
					track.setCoordinates(points.getPoints());
					
					placemark.getGeometries().addGeometry(track);
				}

				StringBuilder trackSpeedsText = new StringBuilder();

				for (String speed : trackSpeeds) {
					trackSpeedsText.append(speed);
					trackSpeedsText.append("\n");
				}

				trackValues.put("tra_speeds", trackSpeedsText.toString());

				StringBuilder trackWhensText = new StringBuilder();

				for (String when : trackWhens) {
					trackWhensText.append(when);
					trackWhensText.append("\n");
				}

				trackValues.put("tra_whens", trackWhensText.toString());
				trackValues.put("tra_file_id", file.getId());

				// Inserted when the Track closes, before its Placemark closes and updates its own
				// row.
				database.insertOrThrow("traking_table", "tra_placemark_id", trackValues);

			} else if(inExtendedData && localName.equals("value")) {
				
				// Value and displayName go to the last Data item added, which is the Data element
				// that is still open.
				if(extendedData.size() > 0) {
					extendedData.get(extendedData.size()-1).setValue(text.toString());
				}
			} else if(inExtendedData && localName.equals("displayName")) {
				
				if(extendedData.size() > 0) {
					extendedData.get(extendedData.size()-1).setDisplayName(text.toString());
				}
			} else if(inNetworkLink && inLink && localName.equals("href")) {
				
				if(networkLink != null) {
					networkLink.setHref(text.toString());
				}
			} else if(inNetworkLink && inLink && localName.equals("refreshInterval")) {
				
				if(networkLink != null) {
					
					// A refresh interval that is not a number is ignored, and the link keeps its
					// other fields.
					try {
						
						networkLink.setRefreshInterval(Float.parseFloat(text.toString()));
					} catch(Exception ex) {
						
					}
				}
			} else if(inPlacemark && localName.equals("ExtendedData")) {
				
				inExtendedData = false;
			} else if (localName.equals("NetworkLink")) {
				
				// A finished link is handed to status; there is no database row for it.
				if(networkLink != null) {
					status.addNetworkLinks(networkLink);
				}
				
				networkLink = null;
				inNetworkLink = false;
				inLink = false;
			}

			text.setLength(0);
		} catch (Exception ex) {

		}
	}

	/**
	 * SAX may split one element's text over several calls, so the text is appended; a stop only
	 * suppresses the text here, while the actual abort happens at the next element boundary.
	 */
	public void characters(char[] ch, int start, int length) {

		synchronized (status) {
			if (status.isStopped()) {
				return;
			}
		}

		text.append(ch, start, length);
	}
	
	/**
	 * Parses the first numbers of a coordinate string into the longitude, latitude and altitude
	 * fields and reports success. One leading and one trailing comma are stripped, then the text
	 * is split on commas not preceded by a backslash, or on whitespace when there is no comma.
	 * Empty text, fewer than two parts or any unparseable number gives false.
	 */
	private boolean readPointCoordinates(String coords) {
		
		try {
			
			if (coords == null || coords.trim().length() == 0) {
				return false;
			}
			
			String coordinates = coords.trim();
			
			if(coordinates.startsWith(",")) {
				coordinates = coordinates.substring(1);
			}
			
			if(coordinates.endsWith(",")) {
				coordinates = coordinates.substring(0, coordinates.length()-1);
			}
	
			String[] latlng = coordinates.split(coordinates.contains(",") ? "(?<!\\\\)," : "\\s+");
			
			if(latlng.length < 2) {
				return false;
			}
	
			longitude = Double.parseDouble(latlng[0].trim());
			latitude = Double.parseDouble(latlng[1].trim());
			altitude = latlng.length > 2 ? Double.parseDouble(latlng[2].trim()) : null;
		} catch(Exception ex) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Uses the same splitting as readPointCoordinates but returns a LatLng, swapping the order to
	 * latitude and longitude, so "16.37,48.21" becomes latitude 48.21 and longitude 16.37. Empty
	 * or short text and parse errors return null.
	 */
	private static LatLng parseLatLng(final String coords) {
		try {
			
			if (coords == null || coords.trim().length() == 0) {
				return null;
			}
	
			String coordinates = coords.trim();
			
			if(coordinates.startsWith(",")) {
				coordinates = coordinates.substring(1);
			}
			
			if(coordinates.endsWith(",")) {
				coordinates = coordinates.substring(0, coordinates.length()-1);
			}
	
			String[] latlng = coordinates.split(coordinates.contains(",") ? "(?<!\\\\)," : "\\s+");
			
			if(latlng.length < 2) {
				return null;
			}
	
			return new LatLng(Double.parseDouble(latlng[1].trim()), Double.parseDouble(latlng[0].trim()));
		} catch(Exception ex) {
			
		}
		
		return null;
	}
}
