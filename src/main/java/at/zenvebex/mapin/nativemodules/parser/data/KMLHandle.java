/*
 * Streams a KML document through SAX callbacks and writes its contents into SQLite tables:
 * containers for Document and Folder, one row per Placemark, and separate rows for line, polygon
 * and track geometry. startElement opens records and sets context flags, characters buffers
 * element text, and endElement reads that text according to whichever flags are set, then clears
 * the buffer. A stack of open container uuids gives each new container and placemark its parent
 * row. A placemark row is inserted when the Placemark opens and filled in by a single update when
 * it closes. Styles and StyleMap pairs are collected as they are read and copied into each
 * placemark at its close, while network links and a placemark count go to the shared status
 * object, which can also stop the parse.
 */
package at.zenvebex.mapin.nativemodules.parser.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import at.zenvebex.android.entity.CoordinatesEncoded;
import at.zenvebex.mapin.nativemodules.parser.entity.ExtendedData;
import at.zenvebex.mapin.nativemodules.parser.entity.ExtendedDataItem;
import at.zenvebex.mapin.nativemodules.parser.entity.FileOpen;
import at.zenvebex.android.entity.KmlNetworkLink;
import at.zenvebex.geospatial.Placemark;
import at.zenvebex.geospatial.Properties;
import at.zenvebex.geospatial.geometry.Geometry;
import at.zenvebex.geospatial.geometry.GeometryTypeEnum;
import at.zenvebex.geospatial.geometry.LineString;
import at.zenvebex.geospatial.geometry.Point;
import at.zenvebex.geospatial.geometry.Polygon;
import at.zenvebex.geospatial.geometry.Track;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.android.mapext.SphericalUtil;
import at.zenvebex.mapin.utils.PlacemarkUtils;
import at.zenvebex.mapin.utils.Utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.mapsforge.core.model.BoundingBox;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One instance keeps the whole parse state in mutable fields, so it serves one document at a time.
 * startDocument resets the container stack, style map, element stack and text buffer before each
 * parse.
 */
public class KMLHandle extends DefaultHandler {

    /**
     * Target database for every insert and update; each start and end callback aborts the parse
     * once it is no longer open.
     */
    private SQLiteDatabase db;
    /**
     * Stack of uuids of the open Document and Folder elements. Its last entry is the parent of the
     * next container or placemark; startElement pushes an entry and endElement pops it.
     */
    private List<String> featureIdList = new ArrayList<>();
    /**
     * Supplies the id written to every row's file column and the name without extension used to
     * build paths for relative icon and picture references.
     */
    private FileOpen fileOpen;
    /**
     * Stack of local names of the open elements. endElement pops the closing name first, so the
     * last entry is then the parent of the element that just closed.
     */
    private List<String> elementTree;

    /**
     * Scratch values reused for each container insert and each later container update.
     */
    private ContentValues cvFeature = new ContentValues();
    /**
     * Columns of the placemark that is open. They build up over many endElement calls and are
     * written by the update when the Placemark closes, then cleared.
     */
    private ContentValues cvPlacemark = new ContentValues();
    /**
     * Row for the current LineString: seeded with the placemark uuid when it opens, given its
     * coordinates by the coordinates branch, and inserted into polyline_table when it closes.
     */
    private ContentValues cvline = new ContentValues();
    /**
     * Row for the current Polygon, filled with the outer and inner boundary encodings and inserted
     * into polygon_table when the Polygon closes.
     */
    private ContentValues cvPoly = new ContentValues();
    /**
     * Row for the current Track, seeded when the Track opens and completed and inserted into
     * traking_table when it closes.
     */
    private ContentValues cvTrack = new ContentValues();

    /**
     * Link being built between the start and end of a NetworkLink; null outside one.
     */
    private KmlNetworkLink kmlNetworkLink;
    /**
     * True while the key of the current StyleMap Pair was "normal"; it decides whether the
     * styleUrl that follows in that Pair is recorded.
     */
    private boolean isStyleMapNormal = false;
    /**
     * These flags are set when their element opens and cleared when it closes; endElement uses
     * them to decide where the buffered text belongs.
     */
    private boolean isExtendedData;
    private ExtendedData extendedData;
    private boolean isDocument = false;
    private boolean isFolder = false;
    private boolean isStyle = false;
    private boolean isStyleMap = false;
    private boolean isPlacemark = false;
    private boolean isPoint = false;
    private boolean isLine = false;
    private boolean isPoly = false;
    private boolean isTrack = false;
    private boolean isLookAt;
    private boolean isNetworkLink;
    /**
     * Set by a Link inside a NetworkLink and cleared only when the NetworkLink closes, so href and
     * refreshInterval are taken anywhere after the Link opens.
     */
    private boolean isNetworkLinkHref;

    /**
     * Status object shared with the caller. Its stop flag is read under its monitor at every
     * callback, it counts imported placemarks, and it receives each finished network link.
     */
    private XMLHandleStatus XMLHandleStatus;
    /**
     * In-memory form of the open placemark, collecting properties and geometries; used at close to
     * set the geometry type and name; null outside a placemark.
     */
    private Placemark placemark;
    /**
     * Text of the current element; characters appends to it, and both start and end callbacks
     * reset it.
     */
    private StringBuilder valueBuilder;
    /**
     * Uuid of the open placemark row, also written as the foreign key of its line, polygon and
     * track rows.
     */
    private String placemarkID = null;
    private String storedPath;

    //Style variables
    private String styleID = null;
    /**
     * Id of the StyleMap being read; used as the key in styleMapPair.
     */
    private String styleMapID = null;
    /**
     * Which sub-style of a Style is open; color, scale, colorMode and width values are stored
     * under that sub-style's column.
     */
    private boolean isIconStyle;
    private boolean isLabelStyle;
    private boolean isLineStyle;
    private boolean isPolyStyle;

    /**
     * Output of StringtoCoord for the last tuple parsed; altitude is null when the tuple has only
     * two values.
     */
    private Double latitude;
    private Double longitude;
    private Double altitude;

    /**
     * Per-track buffers of angles, coord, speed and when values, cleared when a Track opens and
     * joined into its row when it closes.
     */
    private List<String> trackAngles = new ArrayList<>();
    private List<LatLng> trackCoords = new ArrayList<>();
    private List<String> trackSpeed = new ArrayList<>();
    private List<String> trackWhen = new ArrayList<>();

    /**
     * treeLevel goes up when a container opens and down when it closes, treePosition counts
     * containers opened, and timeStart holds the parse start time in milliseconds.
     */
    private int treeLevel;
    private int treePosition;
    private long timeStart;

    /**
     * Style id to a map of placemark column name to value, filled from Style elements that have an
     * id and copied into every placemark that references the style.
     */
    private Map<String, HashMap<String, String>> styleMap = new HashMap<>();
    /**
     * StyleMap id to the style id of its "normal" pair, used to follow a placemark's styleUrl that
     * points at a StyleMap.
     */
    private Map<String, String> styleMapPair = new HashMap<>();

    /**
     * Tell the coordinates branch which polygon ring the coordinates that follow belong to.
     */
    private boolean isOuterBoundaryIs;
    private boolean isInnerBoundaryIs;


    /**
     * Only stores the collaborators; the parse state is set up in startDocument.
     */
    public KMLHandle(SQLiteDatabase pDb, String pStoredPath, FileOpen pFileOpen, XMLHandleStatus pHandleStatus) {
        super();

        db = pDb;
        fileOpen = pFileOpen;
        XMLHandleStatus = pHandleStatus;
        storedPath = pStoredPath;
    }

    /**
     * Called by the SAX parser before the first element; clears the flags, stacks and buffers a
     * previous parse may have left set.
     */
    public void startDocument() {

        isFolder = false;
        isDocument = false;
        isStyle = false;
        isPlacemark = false;
        isPoint = false;
        isLine = false;
        isPoly = false;
        isTrack = false;
        isNetworkLink = false;
        isNetworkLinkHref = false;
        kmlNetworkLink = null;

        // Empty stack, so the first container found gets a null parent.
        featureIdList.clear();
        styleMap.clear();

        timeStart = Calendar.getInstance().getTimeInMillis();

        treeLevel = 0;
        treePosition = 0;
        placemark = null;
        // Created here because characters appends to it and the start and end callbacks reset it.
        valueBuilder = new StringBuilder();

        elementTree = new ArrayList<>();

        extendedData = new ExtendedData();
    }

    /**
     * Drops the container stack; the other state stays until the next startDocument.
     */
    public void endDocument() {
        featureIdList.clear();
    }

    /**
     * Pushes the element name, clears the text buffer and branches on the local name. Only the
     * first matching branch runs: Point, LineString, Polygon, the boundaries and ExtendedData
     * count only inside a Placemark, while Document, Folder, Style and Track are taken anywhere.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        synchronized (XMLHandleStatus) {
            // Throwing a SAXException is how the parse is aborted, whether the status reports
            // stopped or the database was closed meanwhile.
            if (XMLHandleStatus.isStopped() || !db.isOpen()) {
                throw new SAXException("\nStop parsing by user");
            }
        }
        // Any exception inside this try, including a failed insertOrThrow, is caught and ignored,
        // so that element's handling is skipped and parsing goes on.
        try {
            elementTree.add(localName);

            String idx = null;
            String parentUUID = null;
            // Text read before this tag, such as whitespace between elements, is discarded, so a
            // value holds only the text of the innermost enclosing element.
            valueBuilder.setLength(0);
            cvFeature.clear();

            // Example: inside Document d1 and then Folder f1 the stack is [d1, f1], so a new
            // container or placemark gets f1 as its parent; at the top level it gets null.
            parentUUID = featureIdList.isEmpty() ? null : featureIdList.get(featureIdList.size() - 1);

            if (localName.equals("Document")) {
                isDocument = true;
                idx = UUID.randomUUID().toString();

                cvFeature.put("uuid", idx);
                cvFeature.put("con_parent_uuid", parentUUID);
                // Container type 1 marks a Document and 2 a Folder.
                cvFeature.put("con_type", 1);
                cvFeature.put("con_file_uuid", fileOpen.getId());
                // The row is inserted at once without a name; name, description and LookAt values
                // come later as updates keyed by this uuid.
                db.insertOrThrow("container_table", "con_type", cvFeature);

                // Pushed after the insert, so the Document's own row keeps the outer parent while
                // its children get this uuid.
                featureIdList.add(idx);
                treeLevel++;
                treePosition++;

            } else if (localName.equals("Folder")) {
                isFolder = true;
                idx = UUID.randomUUID().toString();

                cvFeature.put("uuid", idx);
                cvFeature.put("con_parent_uuid", parentUUID);
                cvFeature.put("con_type", 2);
                cvFeature.put("con_file_uuid", fileOpen.getId());
                db.insertOrThrow("container_table", "con_type", cvFeature);

                featureIdList.add(idx);
                treeLevel++;
                treePosition++;
            } else if (localName.equals("Placemark")) {
                isPlacemark = true;

                // Inserted at open so geometry rows can reference placemarkID at once; the
                // remaining columns come from the update at close.
                placemarkID = UUID.randomUUID().toString();
                cvPlacemark.clear();
                cvPlacemark.put("uuid", placemarkID);
                cvPlacemark.put("pla_parent_uuid", parentUUID);
                cvPlacemark.put("pla_file_uuid", fileOpen.getId());
                db.insertOrThrow("placemark_table", "pla_parent_uuid", cvPlacemark);
                placemark = new Placemark();

                // Counts once per Placemark start.
                XMLHandleStatus.setNumberOfPlacemarkImported(XMLHandleStatus.getNumberOfPlacemarkImported()+1);

                // Cleared per placemark so Data items of an earlier placemark do not carry over.
                extendedData.clear();

            } else if (isPlacemark && localName.equals("Point")) {
                isPoint = true;

                // Waypoint type codes: 1 Point, 2 LineString, 3 Polygon, 4 Track. Each geometry
                // overwrites the column, so with several geometries the last one opened wins.
                cvPlacemark.put("pla_waypoint_type", 1);

            } else if (isPlacemark && localName.equals("LineString")) {
                isLine = true;

                // Reset and seeded with the owning placemark so the insert at LineString end links
                // back to it.
                cvline.clear();
                cvline.put("line_placemark_uuid", placemarkID);
                cvPlacemark.put("pla_waypoint_type", 2);

            } else if (isPlacemark && localName.equals("Polygon")) {
                isPoly = true;

                cvPoly.clear();
                cvPoly.put("polygon_placemark_uuid", placemarkID);
                cvPlacemark.put("pla_waypoint_type", 3);

            } else if (isPlacemark && localName.equals("outerBoundaryIs")) {

                isOuterBoundaryIs = true;

            } else if (isPlacemark && localName.equals("innerBoundaryIs")) {

                isInnerBoundaryIs = true;

            } else if (localName.equals("LookAt")) {
                isLookAt = true;

            } else if (localName.equals("Style")) {
                // A Style without an id, such as one inline in a placemark, leaves styleID null,
                // and endElement then sends its color and width straight to cvPlacemark. A
                // repeated id keeps its existing map, so later values merge into it.
                styleID = attributes.getValue("id");

                if(styleID != null && !styleMap.containsKey(styleID))
                {
                    styleMap.put(styleID,new HashMap<String, String>());
                }
                isStyle = true;
            } else if (localName.equals("StyleMap")) {
                // Sets the key for styleMapPair; the normal style is recorded when the matching
                // Pair's styleUrl closes.
                styleMapID = attributes.getValue("id");
                isStyleMap = true;

            } else if (isStyle && localName.equals("IconStyle")) {
                isIconStyle = true;

            } else if (isStyle && localName.equals("LabelStyle")) {
                isLabelStyle = true;

            } else if (isStyle && localName.equals("LineStyle")) {
                isLineStyle = true;

            } else if (isStyle && localName.equals("PolyStyle")) {
                isPolyStyle = true;

            } else if (localName.equals("Track")) {
                // Taken without an isPlacemark check; the row's placemark id is whatever
                // placemarkID holds, which is null outside a placemark.
                isTrack = true;

                cvTrack.clear();
                // Buffers from the previous track are dropped so each track row holds only its own
                // values.
                trackAngles.clear();
                trackCoords.clear();
                trackSpeed.clear();
                trackWhen.clear();

                cvTrack.put("tra_placemark_id", placemarkID);
                cvPlacemark.put("pla_waypoint_type", 4);

            } else if (isPlacemark && localName.equals("ExtendedData")) {
                isExtendedData = true;

            } else if (isExtendedData && localName.equals("Data")) {
                // Named from the name attribute; the value and displayName elements that close
                // later are set on this item, the last in the list.
                ExtendedDataItem item = new ExtendedDataItem();
                item.setName(attributes.getValue("name"));
                extendedData.add(item);

            } else if (localName.equals("NetworkLink")) {
                isNetworkLink = true;
                // Filled by the name, href and refreshInterval branches and handed to the status
                // object when the NetworkLink closes.
                kmlNetworkLink = new KmlNetworkLink();
            } else if(isNetworkLink && localName.equals("Link")){
                isNetworkLinkHref = true;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Pops the element name, then routes the buffered text by local name and the current flags.
     * The first matching branch wins, so the order matters: a when inside a Track is taken by the
     * track branch before the TimeStamp branch is tested.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        synchronized (XMLHandleStatus) {
            if (XMLHandleStatus.isStopped() || !db.isOpen()) {
                // Same abort rule as in startElement.
                throw new SAXException("\nStop parsing by user");
            }
        }

        try {

            // Popped first; later checks for Pair, TimeStamp and innerBoundaryIs depend on the
            // last entry being the parent of the closing element.
            if (elementTree.size() > 0) elementTree.remove(elementTree.size() - 1);

            if (localName.equals("Document")) {
                isDocument = false;
                // The guard keeps an unmatched closing tag from failing on an empty stack.
                if (featureIdList.size() > 0) {
                    featureIdList.remove(featureIdList.size() - 1);
                }
                treeLevel--;
            } else if (localName.equals("Folder")) {
                isFolder = false;
                if (featureIdList.size() > 0) {
                    featureIdList.remove(featureIdList.size() - 1);
                }
                treeLevel--;

            } else if (localName.equals("Placemark")) {
                isPlacemark = false;

                // Example: styleUrl "#msn_pin" was stored as "msn_pin". If StyleMap msn_pin's
                // normal pair named "#sn_pin", it resolves to "sn_pin" and that style's values are
                // copied, replacing any inline value under the same column. Only styles and maps
                // read before this placemark closes can apply.
                if(cvPlacemark.containsKey("pla_style") )
                {
                    String tmpStyle = cvPlacemark.getAsString("pla_style");

                    if(styleMapPair.containsKey(tmpStyle))
                    {
                        tmpStyle = styleMapPair.get(tmpStyle);
                    }

                    if(styleMap.containsKey(tmpStyle))
                    {
                        HashMap<String,String> tmpMap = styleMap.get(tmpStyle);

                        if(tmpMap.containsKey("pla_style_icon_color"))
                        {
                            cvPlacemark.put("pla_style_icon_color",tmpMap.get("pla_style_icon_color"));
                        }
                        if(tmpMap.containsKey("pla_style_icon_color_mode"))
                        {
                            cvPlacemark.put("pla_style_icon_color_mode",tmpMap.get("pla_style_icon_color_mode"));
                        }
                        if(tmpMap.containsKey("pla_style_icon_scale"))
                        {
                            cvPlacemark.put("pla_style_icon_scale",tmpMap.get("pla_style_icon_scale"));
                        }
                        if(tmpMap.containsKey("pla_style_icon_href"))
                        {

                            String href = tmpMap.get("pla_style_icon_href");

                            if (!href.startsWith("http")) {

                                href = Uri.fromFile(
                                        new File(storedPath + "/" + fileOpen.getNameNoExt() + "/" + href)
                                ).toString();
                            }

                            // When PlacemarkUtils maps the href to a resource name, only that name
                            // is stored; otherwise the full href or file URI is stored.
                            String fileName = PlacemarkUtils.getIconResourceName(href);

                            if (fileName != null) {
                                cvPlacemark.put("pla_style_icon_name",fileName);
                            }else
                            {
                                cvPlacemark.put("pla_style_icon_href",href);
                            }
                        }
                        if(tmpMap.containsKey("pla_style_label_color"))
                        {
                            cvPlacemark.put("pla_style_label_color",tmpMap.get("pla_style_label_color"));
                        }
                        if(tmpMap.containsKey("pla_style_label_color_mode"))
                        {
                            cvPlacemark.put("pla_style_label_color_mode",tmpMap.get("pla_style_label_color_mode"));
                        }
                        if(tmpMap.containsKey("pla_style_label_scale"))
                        {
                            cvPlacemark.put("pla_style_label_scale",tmpMap.get("pla_style_label_scale"));
                        }
                        if(tmpMap.containsKey("pla_style_line_color"))
                        {
                            cvPlacemark.put("pla_style_line_color",tmpMap.get("pla_style_line_color"));
                        }
                        if(tmpMap.containsKey("pla_style_line_color_mode"))
                        {
                            cvPlacemark.put("pla_style_line_color_mode",tmpMap.get("pla_style_line_color_mode"));
                        }
                        if(tmpMap.containsKey("pla_style_line_width"))
                        {
                            cvPlacemark.put("pla_style_line_width",tmpMap.get("pla_style_line_width"));
                        }
                        if(tmpMap.containsKey("pla_style_poly_color"))
                        {
                            cvPlacemark.put("pla_style_poly_color",tmpMap.get("pla_style_poly_color"));
                        }
                        if(tmpMap.containsKey("pla_style_poly_color_mode"))
                        {
                            cvPlacemark.put("pla_style_poly_color_mode",tmpMap.get("pla_style_poly_color_mode"));
                        }
                        if(tmpMap.containsKey("pla_style_poly_outline"))
                        {
                            cvPlacemark.put("pla_style_poly_outline",tmpMap.get("pla_style_poly_outline"));
                        }
                        if(tmpMap.containsKey("pla_style_poly_fill"))
                        {
                            cvPlacemark.put("pla_style_poly_fill",tmpMap.get("pla_style_poly_fill"));
                        }
                    }
                }

                // One geometry gives that geometry's type value, more than one gives
                // GeometryCollection, and none gives 0.
                placemark.setGeometryType(placemark.getGeometries().getGeometriesSize()==1 ? placemark.getGeometries().getGeometry(0).getType().getIntValue() :
                        (placemark.getGeometries().getGeometriesSize()>1 ? GeometryTypeEnum.GeometryCollection.getIntValue() :
                                0 ));

                // Copied from the property the name branch set; null when the placemark had no
                // name element.
                placemark.setName(placemark.getProperty(Properties.name.name()));

                // Lengths and areas are computed only where there are enough points: more than one
                // for lines and tracks, more than two for polygons. Hole coordinates are used when
                // a polygon has no outer coordinates.
                if(placemark.getGeometries()!=null && placemark.getGeometries().getGeometries()!=null) {

                    for (Geometry geom : placemark.getGeometries().getGeometries()) {

                        if (geom instanceof LineString) {
                            List<LatLng> coords = ((LineString) geom).getCoordinates();
                            if (coords != null && coords.size() > 1) {
                                SphericalUtil.computeLength(coords);
                            }
                        } else if (geom instanceof Polygon) {

                            List<LatLng> coords = ((Polygon)geom).getCoordinates();
                            if(coords==null)
                            {
                                coords = ((Polygon)geom).getHoleCoordinates();
                            }

                            if (coords != null && coords.size() > 2) {
                                SphericalUtil.computeLength(coords);
                                SphericalUtil.computeArea(coords);
                            }

                        }else if(geom instanceof Track)
                        {
                            List<LatLng> coords = ((Track)geom).getCoordinates();
                            if (coords != null && coords.size() > 1) {
                                SphericalUtil.computeLength(coords);
                            }
                        }
                    }
                }

                // When parserDescription returns true for the description text, the raw
                // description column is dropped from the update.
                if(cvPlacemark.containsKey("pla_description") &&
                        extendedData.parserDescription(cvPlacemark.getAsString("pla_description"))) {

                    cvPlacemark.remove("pla_description");
                }

                // Known ExtendedData keys move to their own columns and leave the list, so they do
                // not appear again in pla_extensions. "notes" replaces any description, and the
                // items left over are stored together through ExtendedData's toString.
                if (extendedData.containsKey("pictures")) {
                    // Picture references are processed against the same base directory used for
                    // relative icons.
                    cvPlacemark.put("pla_pictures", Utils.proccessPictureString(storedPath + "/" + fileOpen.getNameNoExt() + "/", extendedData.get("pictures").getValue()));
                    extendedData.remove("pictures");
                }
                if (extendedData.containsKey("rating")) {
                    cvPlacemark.put("pla_rating", extendedData.get("rating").getValue());
                    extendedData.remove("rating");
                }
                if (extendedData.containsKey("link")) {
                    cvPlacemark.put("pla_link", extendedData.get("link").getValue());
                    extendedData.remove("link");
                }
                if (extendedData.containsKey("notes")) {
                    cvPlacemark.put("pla_description", extendedData.get("notes").getValue());
                    extendedData.remove("notes");
                }
                if (extendedData.size() > 0) {
                    cvPlacemark.put("pla_extensions", extendedData.toString());
                }

                //update Placemark

                db.update("placemark_table", cvPlacemark, "uuid=?", new String[]{placemarkID});

                // Cleared after the update, and placemarkID and placemark nulled, so nothing read
                // after the close goes to this placemark.
                cvPlacemark.clear();
                placemarkID = null;
                placemark = null;

            } else if (localName.equals("name")) {
                // Inside a Placemark the name goes to the placemark row. Inside a NetworkLink it
                // goes to the link, and otherwise to the innermost open container.
                if (isPlacemark) {
                    // Kept both in the row and as a property of the in-memory placemark, which the
                    // close step reads back as the name.
                    cvPlacemark.put("pla_name", valueBuilder.toString());
                    placemark.addProperty(Properties.name.name(), valueBuilder.toString());
                } else if (!isNetworkLink && (isFolder || isDocument) && featureIdList.size() > 0) {
                    String id = featureIdList.get(featureIdList.size() - 1);

                    cvFeature.clear();
                    cvFeature.put("con_name", valueBuilder.toString());

                    // Updates only the name column of the innermost open container's row.
                    db.update("container_table", cvFeature, "uuid=?", new String[]{String.valueOf(id)});
                }else if(isNetworkLink && kmlNetworkLink!=null){
                    kmlNetworkLink.setName(valueBuilder.toString());
                }

            } else if (isPlacemark && localName.equals("address")) {
                // Address and phone number go both into the row and into the in-memory placemark
                // properties.
                cvPlacemark.put("pla_address", valueBuilder.toString());
                placemark.addProperty(Properties.address.name(), valueBuilder.toString());
            } else if (isPlacemark && localName.equals("phoneNumber")) {
                placemark.addProperty(Properties.phoneNumber.name(), valueBuilder.toString());
                cvPlacemark.put("pla_phoneNumber", valueBuilder.toString());
            } else if (localName.equals("description")) {
                if (isPlacemark) {
                    // Stored raw here; at close it may be dropped or replaced by the ExtendedData
                    // handling.
                    cvPlacemark.put("pla_description", valueBuilder.toString());
                    placemark.addProperty(Properties.description.name(), valueBuilder.toString());
                } else if ((isFolder || isDocument) && featureIdList.size() > 0) {
                    // Outside a placemark the description belongs to the innermost open Document
                    // or Folder.
                    String id = featureIdList.get(featureIdList.size() - 1);
                    cvFeature.clear();
                    cvFeature.put("con_desc", valueBuilder.toString());
                    db.update("container_table", cvFeature, "uuid=?", new String[]{String.valueOf(id)});
                }

            } else if (localName.equals("Point")) {
                // Only the flag changes; the point itself was stored by the coordinates branch
                // while the flag was set.
                isPoint = false;
            } else if (localName.equals("LineString")) {
                isLine = false;

                // The row carries the encoded coordinates the coordinates branch put in cvline;
                // the file id and a fresh uuid are added just before the insert.
                if (cvline.size() > 0) {
                    cvline.put("line_file_uuid", fileOpen.getId());
                    cvline.put("uuid", UUID.randomUUID().toString());

                    db.insertOrThrow("polyline_table", "line_placemark_uuid", cvline);

                }
            } else if (localName.equals("Polygon")) {
                isPoly = false;

                // Inserted with whatever outer and inner boundary encodings the coordinates branch
                // stored for this polygon.
                if (cvPoly.size() > 0) {
                    cvPoly.put("polygon_file_uuid", fileOpen.getId());
                    cvPoly.put("uuid", UUID.randomUUID().toString());

                    db.insertOrThrow("polygon_table", "polygon_placemark_uuid", cvPoly);
                }
            }
            else if(localName.equals("extrude"))
            {}
            else if(localName.equals("tessellate"))
            {
                // Stored as raw text on whichever geometry row is open; outside a LineString or
                // Polygon it is dropped.
                if(isLine)
                {
                    cvline.put("line_tessellate",valueBuilder.toString());
                }else if(isPoly)
                {
                    cvPoly.put("polygon_tessellate",valueBuilder.toString());
                }
            }
            else if(localName.equals("altitudeMode"))
            {

            }
            else if(localName.equals("outerBoundaryIs"))
            {
                isOuterBoundaryIs = false;
            }
            else if(localName.equals("innerBoundaryIs"))
            {
                isInnerBoundaryIs = false;
            }
            else if (localName.equals("coordinates")) {
                // The whole coordinates text, trimmed; it may hold one tuple or a list of them.
                String placemark_latitude = valueBuilder.toString().trim();
                Geometry geometry = null;
                // Coordinates outside a placemark are ignored.
                if (isPlacemark) {

                    if (isPoint) {

                        // Example: "16.37,48.21,170" stores longitude 16.37, latitude 48.21 and
                        // altitude 170, and builds a Point from the same text; if parsing fails no
                        // geometry is added.
                        if (StringtoCoord(placemark_latitude)) {
                            cvPlacemark.put("pla_latitude", latitude);
                            cvPlacemark.put("pla_longitude", longitude);
                            cvPlacemark.put("pla_altitude", altitude);

                            geometry = new Point();
                            geometry.setCoordinates(string2LatLng(placemark_latitude));
                        }
                    } else if (isLine) {

                        geometry = new LineString();
                        // PolyUtil turns the tuple text into points and an encoded string: the
                        // points give the position and bounding box, and the encoded string goes
                        // to line_coordinates.
                        CoordinatesEncoded cd = PolyUtil.encodeFromCoordinates(placemark_latitude);
                        geometry.setCoordinates(cd.getPoints());


                        if (cd.getPoints().size() > 0) {

                            List<LatLng> latLngList = cd.getPoints();
                            LatLng ll = latLngList.get(0);

                            BoundingBox box = PolyUtil.getMinMaxLatLng(latLngList);

                            // The placemark's position is its first vertex with altitude 0, and
                            // the bounding box spans the min and max of all vertices.
                            cvPlacemark.put("pla_latitude", ll.latitude);
                            cvPlacemark.put("pla_longitude", ll.longitude);
                            cvPlacemark.put("pla_altitude", 0);

                            cvPlacemark.put("pla_min_latitude", box.minLatitude);
                            cvPlacemark.put("pla_min_longitude", box.minLongitude);
                            cvPlacemark.put("pla_max_latitude", box.maxLatitude);
                            cvPlacemark.put("pla_max_longitude", box.maxLongitude);

                        }

                        cvline.put("line_coordinates", cd.getCoordinates());
                    } else if (isPoly) {

                        geometry = new Polygon();
                        // Each coordinates element here builds a new Polygon geometry for the
                        // placemark.
                        CoordinatesEncoded cd = PolyUtil.encodeFromCoordinates(placemark_latitude);

                        // the coordinates element itself is already popped, so the boundary sits two levels up
                        if(elementTree.size()-1 > 0 && elementTree.get(elementTree.size()-2).equals("innerBoundaryIs"))
                        {
                            ((Polygon) geometry).setHoleCoordinates(cd.getPoints());
                        }else
                        {
                            geometry.setCoordinates(cd.getPoints());
                        }

                        // Only the outer ring sets the placemark position and bounding box; an
                        // inner ring only stores its encoding.
                        if(isOuterBoundaryIs) {

                            if (cd.getPoints().size() > 0) {

                                List<LatLng> latLngList = cd.getPoints();
                                LatLng ll = latLngList.get(0);
                                BoundingBox box = PolyUtil.getMinMaxLatLng(latLngList);
                                cvPlacemark.put("pla_latitude", ll.latitude);
                                cvPlacemark.put("pla_longitude", ll.longitude);
                                cvPlacemark.put("pla_altitude", 0);

                                cvPlacemark.put("pla_min_latitude", box.minLatitude);
                                cvPlacemark.put("pla_min_longitude", box.minLongitude);
                                cvPlacemark.put("pla_max_latitude", box.maxLatitude);
                                cvPlacemark.put("pla_max_longitude", box.maxLongitude);
                            }
                            cvPoly.put("polygon_outerBoundary", cd.getCoordinates());

                        }
                        else if(isInnerBoundaryIs)
                        {
                            cvPoly.put("polygon_innerBoundary", cd.getCoordinates());
                        }

                    }

                    // Added only when a geometry was actually built, so a point that fails to
                    // parse leaves no geometry.
                    if(placemark!=null && geometry!=null) placemark.getGeometries().addGeometry(geometry);
                }

            } else if (localName.equals("visibility")) {
                if (isPlacemark) {
                    cvPlacemark.put("pla_visibility", valueBuilder.toString());
                    placemark.addProperty(Properties.visibility.name(), valueBuilder.toString());
                } else if (isFolder || isDocument) {
                    cvFeature.put("con_visibility", valueBuilder.toString());
                }
            } else if (localName.equals("styleUrl")) {
                if (isPlacemark) {
                    // Every '#' is removed so the value matches the Style and StyleMap ids used as
                    // keys.
                    cvPlacemark.put("pla_style", valueBuilder.toString().replace("#", ""));
                    placemark.addProperty(Properties.styleUrl.name(), valueBuilder.toString().replace("#", ""));
                } else if (isStyleMap && isStyleMapNormal) {
                    // Only a styleUrl directly inside a Pair whose key was "normal" is recorded,
                    // so in a Pair the key must come before the styleUrl.
                    if (elementTree.get(elementTree.size() - 1).equals("Pair"))
                    {
                        String styleUrl = valueBuilder.toString().replace("#", "");
                        if (styleMapID != null){
                            styleMapPair.put(styleMapID, styleUrl);
                        }
                    }
                }
            } else if (localName.equals("LookAt")) {
                // Closing LookAt stops the following fields from being read as camera values.
                isLookAt = false;
            } else if (isLookAt && localName.equals("longitude")) {


                // LookAt values go to the placemark when one is open, otherwise straight to the
                // innermost open container's row.
                if (isPlacemark) {
                    cvPlacemark.put("pla_lookat_longitude", valueBuilder.toString());
                } else if ((isFolder || isDocument) && featureIdList.size() > 0) {
                    String id = featureIdList.get(featureIdList.size() - 1);
                    cvFeature.clear();
                    cvFeature.put("con_lookat_longitude", valueBuilder.toString());
                    db.update("container_table", cvFeature, "uuid=?", new String[]{String.valueOf(id)});
                }
            } else if (isLookAt && localName.equals("latitude")) {

                if (isPlacemark) {
                    cvPlacemark.put("pla_lookat_latitude", valueBuilder.toString());

                } else if ((isFolder || isDocument) && featureIdList.size() > 0) {
                    String id = featureIdList.get(featureIdList.size() - 1);
                    cvFeature.clear();
                    cvFeature.put("con_lookat_latitude", valueBuilder.toString());
                    db.update("container_table", cvFeature, "uuid=?", new String[]{String.valueOf(id)});
                }
            } else if (isLookAt && localName.equals("altitude")) {
                if (isPlacemark) {
                    cvPlacemark.put("pla_lookat_altitude", valueBuilder.toString());

                } else if ((isFolder || isDocument) && featureIdList.size() > 0) {
                    String id = featureIdList.get(featureIdList.size() - 1);
                    cvFeature.clear();
                    cvFeature.put("con_lookat_altitude", valueBuilder.toString());
                    db.update("container_table", cvFeature, "uuid=?", new String[]{String.valueOf(id)});
                }
            } else if (isLookAt && localName.equals("heading")) {
                if (isPlacemark) {
                    cvPlacemark.put("pla_lookat_heading", valueBuilder.toString());

                } else if ((isFolder || isDocument) && featureIdList.size() > 0) {
                    String id = featureIdList.get(featureIdList.size() - 1);
                    cvFeature.clear();
                    cvFeature.put("con_lookat_heading", valueBuilder.toString());
                    db.update("container_table", cvFeature, "uuid=?", new String[]{String.valueOf(id)});
                }
            } else if (isLookAt && localName.equals("tilt")) {
                if (isPlacemark) {
                    cvPlacemark.put("pla_lookat_tilt", valueBuilder.toString());

                } else if ((isFolder || isDocument) && featureIdList.size() > 0) {
                    String id = featureIdList.get(featureIdList.size() - 1);
                    cvFeature.clear();
                    cvFeature.put("con_lookat_tilt", valueBuilder.toString());
                    db.update("container_table", cvFeature, "uuid=?", new String[]{String.valueOf(id)});
                }
            } else if (isLookAt && localName.equals("range")) {
                if (isPlacemark) {
                    cvPlacemark.put("pla_lookat_range", valueBuilder.toString());

                } else if ((isFolder || isDocument) && featureIdList.size() > 0) {
                    String id = featureIdList.get(featureIdList.size() - 1);
                    cvFeature.clear();
                    cvFeature.put("con_lookat_range", valueBuilder.toString());
                    db.update("container_table", cvFeature, "uuid=?", new String[]{String.valueOf(id)});
                }
            } else if (localName.equals("Style")){
                // With styleID null, color and width read afterwards inside a placemark go to
                // cvPlacemark instead of styleMap.
                isStyle = false;
                styleID = null;
            }else if(localName.equals("key") && elementTree.get(elementTree.size() - 1).equals("Pair"))
            {
                // After the pop the last stack entry is Pair; any key other than "normal", such as
                // "highlight", turns recording off.
                if(valueBuilder.toString().equals("normal"))
                {
                    isStyleMapNormal = true;
                }else {
                    isStyleMapNormal = false;
                }
            }
            else if (localName.equals("StyleMap")) {
                // Reset so a styleUrl after this StyleMap is not taken as one of its pairs.
                isStyleMap = false;
                styleMapID = null;
                isStyleMapNormal = false;
            }
            else if (localName.equals("IconStyle")) {
                // Clearing the sub-style flags keeps later values from landing under the wrong
                // column.
                isIconStyle = false;
            }else if(localName.equals("LabelStyle"))
            {
                isLabelStyle = false;
            }else if (localName.equals("LineStyle")) {
                isLineStyle = false;
            }else if (localName.equals("PolyStyle")) {
                isPolyStyle = false;
            }
            else if (isStyle && localName.equals("color")) {

                // The KML color is converted by getColorHexFromBGR and stored under the column of
                // the open sub-style: into styleMap for a Style with an id, otherwise straight
                // into the open placemark.
                String color = PlacemarkUtils.getColorHexFromBGR(valueBuilder.toString());

                if(styleID!=null && styleMap.containsKey(styleID)) {

                    if (isIconStyle) {
                        styleMap.get(styleID).put("pla_style_icon_color", color);
                    }else if (isLabelStyle) {
                        styleMap.get(styleID).put("pla_style_label_color", color);
                    }else if (isLineStyle) {
                        styleMap.get(styleID).put("pla_style_line_color", color);
                    } else if (isPolyStyle) {
                        styleMap.get(styleID).put("pla_style_poly_color", color);
                    }
                }else if(isPlacemark && cvPlacemark!=null)
                {
                    if (isIconStyle) {
                        cvPlacemark.put("pla_style_icon_color", color);
                    }else if (isLabelStyle) {
                        cvPlacemark.put("pla_style_label_color", color);
                    }else if (isLineStyle) {
                        cvPlacemark.put("pla_style_line_color", color);
                    } else if (isPolyStyle) {
                        cvPlacemark.put("pla_style_poly_color", color);
                    }
                }
            }else if(isStyle && localName.equals("scale"))
            {
                // Scale is kept only for styles with an id, and only for icon and label styles.
                if(styleID!=null && styleMap.containsKey(styleID)) {
                    if (isIconStyle) {
                        styleMap.get(styleID).put("pla_style_icon_scale", valueBuilder.toString());
                    } else if (isLabelStyle) {
                        styleMap.get(styleID).put("pla_style_label_scale", valueBuilder.toString());
                    }
                }
            }else if(isIconStyle && localName.equals("href"))
            {
                // Stored as written; it is resolved against storedPath and a resource name only
                // when a placemark using the style closes.
                if(styleID!=null && styleMap.containsKey(styleID)) {
                    styleMap.get(styleID).put("pla_style_icon_href", valueBuilder.toString());
                }
            }

            else if(isStyle && localName.equals("width"))
            {
                // Width counts only inside a LineStyle; a style with an id stores it in styleMap,
                // and an inline style inside a placemark writes it to the row.
                if(styleID!=null && styleMap.containsKey(styleID) && isLineStyle) {
                    styleMap.get(styleID).put("pla_style_line_width", valueBuilder.toString());
                }else if(isPlacemark && cvPlacemark!=null && isLineStyle)
                {
                    cvPlacemark.put("pla_style_line_width",valueBuilder.toString());
                }
            }
            else if(isStyle && localName.equals("colorMode"))
            {
                // Color mode is kept only for styles with an id, under the column of the open
                // sub-style.
                if(styleID!=null && styleMap.containsKey(styleID) ) {

                    if (isIconStyle) {
                        styleMap.get(styleID).put("pla_style_icon_color_mode", valueBuilder.toString());
                    } else if (isLabelStyle) {
                        styleMap.get(styleID).put("pla_style_label_color_mode", valueBuilder.toString());
                    } else if (isLineStyle) {
                        styleMap.get(styleID).put("pla_style_line_color_mode", valueBuilder.toString());
                    } else if (isPolyStyle) {
                        styleMap.get(styleID).put("pla_style_poly_color_mode", valueBuilder.toString());
                    }
                }
            }
            else if(isStyle && localName.equals("fill"))
            {
                // Fill and outline count only inside a PolyStyle of a style with an id.
                if(styleID!=null && styleMap.containsKey(styleID) && isPolyStyle) {
                    styleMap.get(styleID).put("pla_style_poly_fill", valueBuilder.toString());
                }
            }
            else if(isStyle && localName.equals("outline"))
            {
                if(styleID!=null && styleMap.containsKey(styleID) && isPolyStyle) {
                    styleMap.get(styleID).put("pla_style_poly_outline", valueBuilder.toString());
                }
            }
            else if (isTrack && localName.equals("angles")) {

                // Kept in document order; joined one per line when the Track closes.
                trackAngles.add(valueBuilder.toString());

            }else if (isTrack && localName.equals("coord")) {

                // Track coords are space separated, so "16.37 48.21 170" gives LatLng(48.21,
                // 16.37). The first coord also sets the placemark position, and an unreadable
                // coord is skipped.
                LatLng latLng = string2LatLng(valueBuilder.toString());
                if (trackCoords.size() == 0) {
                    if(StringtoCoord(valueBuilder.toString()))
                    {
                        cvPlacemark.put("pla_latitude", latitude);
                        cvPlacemark.put("pla_longitude", longitude);
                        cvPlacemark.put("pla_altitude", altitude);
                    }
                }

                if (latLng != null) {
                    trackCoords.add(latLng);
                }
            } else if (isTrack && localName.equals("speed")) {
                trackSpeed.add(valueBuilder.toString());
            } else if (isTrack && localName.equals("when")) {
                trackWhen.add(valueBuilder.toString());
            } else if (localName.equals("when") && isPlacemark && elementTree.size() > 0 && elementTree.get(elementTree.size() - 1).equals("TimeStamp")) {
                cvPlacemark.put("pla_timestamp", valueBuilder.toString().replace("T", " ").replace("Z", ""));

            } else if (localName.equals("Track")) {
                isTrack = false;

                // Each value is followed by a newline, so ["a", "b"] becomes "a\nb\n" and an empty
                // list gives "".
                StringBuilder tmp = new StringBuilder();
                for (String s : trackAngles) tmp.append(s).append("\n");

                cvTrack.put("tra_angles", tmp.toString());

                // The track coords are encoded for the row and also added as a Track geometry to
                // the in-memory placemark.
                CoordinatesEncoded cd = PolyUtil.encodeFromCoordinates(trackCoords);
                cvTrack.put("tra_coords", cd.getCoordinates());

                if(placemark!=null)
                {
                    Track track = new Track();
                    track.setCoordinates(cd.getPoints());
                    placemark.getGeometries().addGeometry(track);
                }

                tmp = new StringBuilder();
                for (String s : trackSpeed) tmp.append(s).append("\n");
                cvTrack.put("tra_speeds", tmp.toString());

                tmp = new StringBuilder();
                for (String s : trackWhen) tmp.append(s).append("\n");
                cvTrack.put("tra_whens", tmp.toString());

                cvTrack.put("tra_file_id", fileOpen.getId());

                // Inserted with the placemark id set when the Track opened.
                db.insertOrThrow("traking_table", "tra_placemark_id", cvTrack);

            } else if (isExtendedData && localName.equals("value")) {
                // Set on the most recent Data item; a value with no item before it is dropped.
                if (extendedData.size() > 0) {
                    extendedData.get(extendedData.size() - 1).setValue(valueBuilder.toString());
                }
            } else if (isExtendedData && localName.equals("displayName")) {
                if (extendedData.size() > 0) {
                    extendedData.get(extendedData.size() - 1).setDisplayName(valueBuilder.toString());
                }
            } else if (isNetworkLink && isNetworkLinkHref && localName.equals("href")){
                if(kmlNetworkLink != null){
                    kmlNetworkLink.setHref(valueBuilder.toString());
                }
            } else if(isNetworkLink && isNetworkLinkHref && localName.equals("refreshInterval")){
                if(kmlNetworkLink != null){
                    try{
                        // An unparseable interval is ignored and the link keeps its previous
                        // value.
                        kmlNetworkLink.setRefreshInterval(Float.parseFloat(valueBuilder.toString()));
                    } catch (Exception ignore) {}
                }
            }else if (isPlacemark && localName.equals("ExtendedData")) {
                // Closing ExtendedData stops value and displayName from attaching to Data items.
                isExtendedData = false;
            } else if(localName.equals("NetworkLink")) {
                // Only a link that was actually started is handed to the status object; the fields
                // are then reset for the next one.
                if (kmlNetworkLink != null) {
                    //add to list
                    XMLHandleStatus.addNetworkLinks(kmlNetworkLink);
                }

                kmlNetworkLink = null;
                isNetworkLink = false;
                isNetworkLinkHref = false;
            }

            // Cleared after handling so a parent's value holds only the text that follows its last
            // child.
            valueBuilder.setLength(0);

        } catch (Exception ex) {
        }
    }

    /**
     * May be called several times for one text node, so chunks are appended. When stopped, the
     * text is dropped and the next start or end callback throws.
     */
    public void characters(char ch[], int start, int length) throws SAXException {
        synchronized (XMLHandleStatus) {
            if (XMLHandleStatus.isStopped()) {
                return;
            }
        }

        valueBuilder.append(ch, start, length);
    }

    /**
     * Parses one tuple into longitude, latitude and altitude and returns true. It returns false on
     * null, blank text, fewer than two values or a number error; callers read the fields only
     * after true.
     */
    private boolean StringtoCoord(String strCoords) {
        try {
            if (strCoords == null) {
                return false;
            }

            strCoords = strCoords.trim();

            if(strCoords.length()==0)
            {
                return false;
            }

            String[] pts;

            // One leading and one trailing comma are removed, so ",16.37,48.21," becomes
            // "16.37,48.21".
            if (strCoords.startsWith(",")) {
                strCoords = strCoords.substring(1);
            }
            if (strCoords.endsWith(",")) {
                strCoords = strCoords.substring(0, strCoords.length() - 1);
            }

            // With commas present it splits on every comma not preceded by a backslash; otherwise
            // it splits on runs of whitespace.
            if (strCoords.contains(",")) {
                pts = strCoords.split("(?<!\\\\)" + ",");
            } else {
                pts = strCoords.split("\\s+");
            }
            if (pts.length < 2) {
                return false;
            }

            longitude = Double.parseDouble(pts[0]);
            latitude = Double.parseDouble(pts[1]);

            // A two-value tuple such as "16.37,48.21" sets altitude to null.
            altitude = pts.length > 2 ? Double.parseDouble(pts[2]) : null;

            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Same splitting rules as StringtoCoord, but it returns a LatLng with the second value as
     * latitude, so "16.37,48.21,0" gives LatLng(48.21, 16.37); any failure returns null.
     */
    private LatLng string2LatLng(String strCoord) {
        try {
            if (strCoord == null) {
                return null;
            }

            strCoord = strCoord.trim();

            if(strCoord.length()==0)
            {
                return null;
            }

            String[] pts;

            if (strCoord.startsWith(",")) {
                strCoord = strCoord.substring(1);
            }
            if (strCoord.endsWith(",")) {
                strCoord = strCoord.substring(0, strCoord.length() - 1);
            }

            if (strCoord.contains(",")) {
                pts = strCoord.split("(?<!\\\\)" + ",");
            } else {
                pts = strCoord.split("\\s+");
            }
            if (pts.length < 2) {
                return null;
            }

            return new LatLng(Double.parseDouble(pts[1]), Double.parseDouble(pts[0]));

        } catch (Exception ex) {
            return null;
        }
    }

}
