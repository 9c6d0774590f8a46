/*
 * Lists the KML/KMZ files a placemark can be copied into, and copies the placemark into the chosen
 * one. The list merges files already open in the KMLHelper database with files found in the
 * stored-path directory, leaves out the current file and any directory file that is already open,
 * and sorts the result by title. copyPlacemarkToDb duplicates the placemark row and its shape rows
 * under another open file and marks that file as changed. writePlacemarkToKml parses the target
 * document, appends a Style and a Placemark element, and writes the whole DOM back to the same
 * URI. Instances must come from install(), and show() or close() add or remove the fragment.
 */
package at.zenvebex.android.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;

import at.zenvebex.android.R;
import at.zenvebex.android.adapters.FileChoose2CopyPlacermarkAdapter;
import at.zenvebex.android.comparator.HashmapListSorter;
import at.zenvebex.android.data.Default;
import at.zenvebex.android.data.KMLHelper;
import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.ExtendedDataItem;
import at.zenvebex.android.entity.FileOpen;
import at.zenvebex.android.entity.FileOpen.TYPE;
import at.zenvebex.android.mapext.PolyUtil;
import at.zenvebex.android.utils.PlacemarkUtils;
import at.zenvebex.android.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import unnamed.CancelClickListener;
import unnamed.FileItemClickListener;
import unnamed.FileNameFilter;

/**
 * All state is set by install() rather than by fragment arguments, so an instance made by the
 * plain constructor has a null activity and kmlHelper and fails in show(), onCreateView and the
 * static copy methods.
 */
public class CopyPlaceMarkToKMLFileDialog extends DialogFragment {
	
	/**
	 * Used for the adapter and the fragment manager in show() and close(), while the copy methods
	 * use getActivity() for the content resolver.
	 */
	private FragmentActivity activity;
	/**
	 * Held weakly, so the caller must keep its own strong reference to the listener or get() may
	 * return null; the class itself only stores it and hands it out through getListenerRef.
	 */
	private WeakReference<CopyPlaceMarkListener> listenerRef;

	/**
	 * Source of the open-file list, the placemark detail and shape cursors, and the writable
	 * database used for copying.
	 */
	private KMLHelper kmlHelper;
	
	private Long placemarkId;
	/**
	 * Stored and exposed only through isCopyAll; no method in this class branches on it.
	 */
	private boolean copyAll;

	/**
	 * Compared by plain file name against both the open files and the directory entries, so a null
	 * value excludes nothing.
	 */
	private String currentFileName;

	/**
	 * Neither callback is invoked inside this class; code that receives the listener through
	 * getListenerRef is expected to call them.
	 */
	public interface CopyPlaceMarkListener {
		void onCopyCompleted(final Long placemarkId, final boolean copyAll);
		void onCopyCancel();
	}

	/**
	 * Only builds and configures the fragment; the caller must still call show() to attach it.
	 */
	public static CopyPlaceMarkToKMLFileDialog install(final FragmentActivity activity, final KMLHelper kmlHelper, final String currentFileName, final Long placemarkId, final boolean copyAll, final CopyPlaceMarkListener listener) {
		final CopyPlaceMarkToKMLFileDialog dialog = new CopyPlaceMarkToKMLFileDialog();
		dialog.activity = activity;
		dialog.placemarkId = placemarkId;
		dialog.copyAll = copyAll;
		dialog.currentFileName = currentFileName;
		dialog.listenerRef = new WeakReference<CopyPlaceMarkListener>(listener);
		dialog.kmlHelper = kmlHelper;
		
		return dialog;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// file chooser layout with a cancel view and the file list
		View rootView = inflater.inflate(R.layout.dialog_copy_placemark, container, false);
		if (rootView != null) {
			rootView.findViewById(R.id.copy_cancel).setOnClickListener(new CancelClickListener(this));
			final ListView listView = (ListView) rootView.findViewById(R.id.copy_file_list);

			// The directory comes from the pref_stored_paths preference, falling back to
			// Default.STORE_PATH when it was never set.
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
			final String basePath = sp.getString("pref_stored_paths", Default.STORE_PATH);

			final File basePathFile = new File(basePath);
			// When the path is not a directory, no adapter is set at all, so the list stays empty
			// and even the files open in the database are not offered.
			if (basePathFile.isDirectory() && basePathFile.exists()) {
				final File[] fileArray = basePathFile.listFiles(new FileNameFilter(this));
				final List<HashMap<String, Object>> fileItems = new ArrayList<HashMap<String, Object>>();
				// The same list instance goes to the adapter and to the click listener, so a
				// clicked position indexes the same sorted map the row was drawn from.
				fileItems.addAll(buildFileItems(fileArray));

				final FileChoose2CopyPlacermarkAdapter adapter = new FileChoose2CopyPlacermarkAdapter(activity, fileItems);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new FileItemClickListener(this, fileItems));
			}
		}

		return rootView;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		// The fragment is shown without a title bar, and setCancelable(true) lets back and outside
		// touches dismiss it.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);

		return dialog;
	}

	/**
	 * Builds row maps with the keys icon, title and file (a Uri) in two passes, open files first
	 * and directory files second, then sorts all rows by title so the two groups interleave. For
	 * example, with a.kml open and a.kml and b.kml in the directory, the result is a.kml with the
	 * open icon followed by b.kml with the plain icon.
	 */
	private List<HashMap<String, Object>> buildFileItems(final File[] fileArray) {
		final List<HashMap<String, Object>> fileItems = new ArrayList<HashMap<String, Object>>();

		final List<FileOpen> fileOpenList = kmlHelper.getFileOpenList();

		for (FileOpen file : fileOpenList) {
			if (!file.getFileName().equals(currentFileName)) {
				final HashMap<String, Object> map = new HashMap<String, Object>();
				// drawable resources: KMZ icon or KML icon
				map.put("icon", (file.getType() == TYPE.KMZ ? R.drawable.ic_file_kmz_open : R.drawable.ic_file_kml_open));
				map.put("title", file.getFileName());
				map.put("file", file.getUri());

				fileItems.add(map);
			}
		}

		for (File file : fileArray) {
			final Uri uri = Uri.fromFile(file);
			final String fileName = file.getName();

			// Subdirectories and the current file are dropped before the open-file check.
			if (!file.isDirectory() && !fileName.equals(currentFileName)) {
				boolean skip = false;

				// Linear scan of the open files for each directory entry; a match means the file
				// is already listed from the first pass.
				for (FileOpen fo : fileOpenList) {
					if (uri.toString().equals(fo.getUriString())) {
						skip = true;
						break;
					}
				}

				if (!skip) {
					final HashMap<String, Object> map = new HashMap<String, Object>();
					// drawable resource for a stored file
					map.put("icon", R.drawable.ic_file_kml);
					map.put("title", file.getName());
					map.put("file", Uri.fromFile(file));
	
					fileItems.add(map);
				}
			}
		}

		// Sorting happens after both passes, so list positions bear no relation to the order the
		// sources were read in.
		Collections.sort(fileItems, new HashmapListSorter("title"));

		return fileItems;
	}

	/**
	 * Adds the fragment as an embedded view on android.R.id.content rather than as a floating
	 * dialog and records it on the back stack so Back removes it; commitAllowingStateLoss avoids
	 * the IllegalStateException after onSaveInstanceState but the transaction can be lost on state
	 * restore.
	 */
	public void show() {

		final FragmentManager fm = activity.getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(android.R.id.content, this).addToBackStack(null).commitAllowingStateLoss();
	}
	
	/**
	 * Removes the fragment in a new transaction that is not put on the back stack.
	 */
	public void close() {
		final FragmentManager fm = activity.getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).remove(this).commitAllowingStateLoss();
	}	
	
	/**
	 * These helpers all resolve the column by name on every call; the column must be in the
	 * cursor's projection, since getColumnIndex returns -1 otherwise.
	 */
	private static boolean isColumnNotNull(final Cursor cursor, final String column){
		return !cursor.isNull(cursor.getColumnIndex(column));
	}
	
	private static String getColumnString(final Cursor cursor, final String column){
		return cursor.getString(cursor.getColumnIndex(column));
	}

	private static int getColumnInt(final Cursor cursor, final String column){
		return cursor.getInt(cursor.getColumnIndex(column));
	}

	private static double getColumnDouble(final Cursor cursor, final String column){
		return cursor.getDouble(cursor.getColumnIndex(column));
	}
	
	
	/**
	 * Copies one placemark into the database records of another open file: reads the source row,
	 * rebuilds it as ContentValues with the target file id, inserts it, copies its shape rows
	 * under the new id, and flags the target file as changed. Any exception ends the copy where it
	 * happened, so a failure after the insert can leave a placemark without its shapes.
	 */
	public static void copyPlacemarkToDb(final CopyPlaceMarkToKMLFileDialog fileChooseDialog, final FileOpen fileOpen, final Long placemarkId) {
		try {
			final Cursor c = fileChooseDialog.kmlHelper.getPlacemarkDetail(placemarkId);
			// With no detail row nothing is inserted and the target file is not flagged.
			if (c != null && c.moveToFirst()) {

				final ContentValues values = new ContentValues();

				// The source's own id column is not copied, so addPlacemark gets a fresh row; only
				// pla_file_id is replaced, and every other value comes from the source.
				values.put("pla_file_id", fileOpen.getId());
				// Integer and real columns go through getInt and getDouble and text columns
				// through getString, which decides the storage type of each copied value.
				values.put("pla_waypoint_type", getColumnInt(c,"pla_waypoint_type"));
				values.put("pla_name", getColumnString(c, "pla_name"));
				values.put("pla_time", getColumnString(c, "pla_time"));
				values.put("pla_Magnetic", getColumnString(c, "pla_Magnetic"));
				values.put("pla_geoidheight", getColumnString(c, "pla_geoidheight"));
				values.put("pla_comment", getColumnString(c, "pla_comment"));
				values.put("pla_description", getColumnString(c, "pla_description"));
				values.put("pla_source", getColumnString(c, "pla_source"));
				values.put("pla_link", getColumnString(c, "pla_link"));
				values.put("pla_symbol", getColumnString(c, "pla_symbol"));
				values.put("pla_type", getColumnString(c, "pla_type"));
				values.put("pla_fix", getColumnString(c, "pla_fix"));
				values.put("pla_satellites", getColumnString(c, "pla_satellites"));
				values.put("pla_hdop", getColumnString(c, "pla_hdop"));
				values.put("pla_vdop", getColumnString(c, "pla_vdop"));
				values.put("pla_pdop", getColumnString(c, "pla_pdop"));
				values.put("pla_ageofdgpsdata", getColumnString(c, "pla_ageofdgpsdata"));
				values.put("pla_dgpsid", getColumnString(c, "pla_dgpsid"));

				values.put("pla_extensions", getColumnString(c, "pla_extensions"));
				
				values.put("pla_latitude", getColumnDouble(c, "pla_latitude"));
				values.put("pla_longitude", getColumnDouble(c, "pla_longitude"));
				values.put("pla_altitude", getColumnDouble(c, "pla_altitude"));
				values.put("pla_min_latitude", getColumnDouble(c, "pla_min_latitude"));
				values.put("pla_min_longitude", getColumnDouble(c, "pla_min_longitude"));
				values.put("pla_max_latitude", getColumnDouble(c, "pla_max_latitude"));
				values.put("pla_max_longitude", getColumnDouble(c, "pla_max_longitude"));

				values.put("pla_pictures", getColumnString(c, "pla_pictures"));
				values.put("pla_rating", getColumnString(c, "pla_rating"));
				values.put("pla_open", getColumnString(c, "pla_open"));
				values.put("pla_snippet", getColumnString(c, "pla_snippet"));
				values.put("pla_visibility", getColumnString(c, "pla_visibility"));
				values.put("pla_address", getColumnString(c, "pla_address"));
				values.put("pla_phoneNumber", getColumnString(c, "pla_phoneNumber"));
				values.put("pla_abstractview", getColumnString(c, "pla_abstractview"));
				values.put("pla_region", getColumnString(c, "pla_region"));

				values.put("pla_style", getColumnString(c, "pla_style"));

				values.put("pla_stype_icon_color", getColumnString(c, "pla_stype_icon_color"));
				values.put("pla_stype_icon_color_mode", getColumnString(c, "pla_stype_icon_color_mode"));
				values.put("pla_stype_icon_href", getColumnString(c, "pla_stype_icon_href"));
				values.put("pla_stype_icon_scale", getColumnString(c, "pla_stype_icon_scale"));

				values.put("pla_stype_label_color", getColumnInt(c,"pla_stype_label_color"));
				values.put("pla_stype_label_color_mode", getColumnString(c, "pla_stype_label_color_mode"));
				values.put("pla_stype_label_scale", getColumnDouble(c, "pla_stype_label_scale"));

				values.put("pla_stype_line_color", getColumnInt(c, "pla_stype_line_color"));
				values.put("pla_stype_line_color_mode", getColumnString(c, "pla_stype_line_color_mode"));
				values.put("pla_stype_line_width", getColumnInt(c, "pla_stype_line_width"));

				values.put("pla_stype_poly_color", getColumnInt(c, "pla_stype_poly_color"));
				values.put("pla_stype_poly_color_mode", getColumnString(c, "pla_stype_poly_color_mode"));
				values.put("pla_stype_poly_fill", getColumnInt(c, "pla_stype_poly_fill"));
				values.put("pla_stype_poly_outline", getColumnInt(c, "pla_stype_poly_outline"));

				values.put("pla_lookat_latitude", getColumnDouble(c, "pla_lookat_latitude"));
				values.put("pla_lookat_longitude", getColumnDouble(c, "pla_lookat_longitude"));
				values.put("pla_lookat_altitude", getColumnDouble(c, "pla_lookat_altitude"));
				values.put("pla_lookat_heading", getColumnDouble(c, "pla_lookat_heading"));
				values.put("pla_lookat_tilt", getColumnDouble(c, "pla_lookat_tilt"));
				values.put("pla_lookat_range", getColumnDouble(c, "pla_lookat_range"));

				// getInt and getDouble read NULL as 0, which would give the copy a transparent style.
				for (final String column : values.keySet()) {
					// putNull only replaces the value of an existing key, so the key set is not
					// changed while it is iterated. Example: a NULL pla_stype_line_color was read
					// as 0 above and is reset to NULL here, while a key missing from the cursor
					// gets index -1 and is skipped.
					if (c.getColumnIndex(column) >= 0 && c.isNull(c.getColumnIndex(column))) {
						values.putNull(column);
					}
				}

				final Long copyId = fileChooseDialog.kmlHelper.addPlacemark(values);

				// The line, area or track of the placemark is kept in its own table.
				if (copyId != null && copyId > 0) {
					final SQLiteDatabase db = fileChooseDialog.kmlHelper.getWritableDatabase();
					for (final String prefix : new String[] { "pol_", "gon_", "tra_" }) {
						// Each prefix is also the column prefix of its table, so one loop serves
						// polylines, polygons and tracks.
						final String table = prefix.equals("pol_") ? "polyline_table" : prefix.equals("gon_") ? "polygon_table" : "traking_table";
						final Cursor shapes = db.query(table, null, prefix + "placemark_id=?", new String[] { String.valueOf(placemarkId) }, null, null, null);
						while (shapes.moveToNext()) {
							final ContentValues shape = new ContentValues();
							// Removing the prefixed id lets the insert assign a new key, and the
							// file and placemark ids are rewired to the copy. Example: a source
							// placemark 12 copied into file 7 as row 40 gives each pol_ row
							// pol_file_id 7 and pol_placemark_id 40.
							DatabaseUtils.cursorRowToContentValues(shapes, shape);
							shape.remove(prefix + "id");
							shape.put(prefix + "file_id", fileOpen.getId());
							shape.put(prefix + "placemark_id", copyId);
							db.insert(table, null, shape);
						}
						shapes.close();
					}
				}
				
				// Marks the target file as modified.
				fileChooseDialog.kmlHelper.updateFileOpenChanged(fileOpen.getId(), true);				
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Appends the placemark to a KML file given by URI: the whole file is parsed into a DOM, a
	 * Style and a Placemark are added, and the complete document is written back over the same
	 * URI. Nothing is written when the placemark row or a Document element is missing.
	 */
	public static void writePlacemarkToKml(final CopyPlaceMarkToKMLFileDialog fileChooseDialog, Uri uri, final Long placemarkId) {
		try {
			final Cursor c = fileChooseDialog.kmlHelper.getPlacemarkDetail(placemarkId);
			if (c == null || !c.moveToFirst()) {
				return;
			}
			final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder dBuilder;
			dBuilder = dbFactory.newDocumentBuilder();
			// The target is fully parsed before it is reopened for writing below; opening with "w"
			// first could truncate the file before it was read.
			final Document doc = dBuilder.parse(fileChooseDialog.getActivity().getContentResolver().openInputStream(uri));

			// 1, 2 and 3 select the waypoint, polyline and polygon branches of both switches; any
			// other value yields an empty Style and a Placemark without geometry.
			final int type = getColumnInt(c,"pla_waypoint_type");
			
			// Each style value is boxed and left null when the column is NULL, so a missing colour
			// is told apart from 0 and its element is omitted.
			final Integer icon_color = isColumnNotNull(c,"pla_stype_icon_color") ? getColumnInt(c,"pla_stype_icon_color") : null;
			final String icon_href = isColumnNotNull(c,"pla_stype_icon_href") ? getColumnString(c,"pla_stype_icon_href") : null;

			final Integer label_color = isColumnNotNull(c,"pla_stype_label_color") ? getColumnInt(c,"pla_stype_label_color") : null;

			final Integer line_color = isColumnNotNull(c,"pla_stype_line_color") ? getColumnInt(c,"pla_stype_line_color") : null;
			final Integer line_width = isColumnNotNull(c,"pla_stype_line_width") ? getColumnInt(c,"pla_stype_line_width") : null;

			final Integer poly_color = isColumnNotNull(c,"pla_stype_poly_color") ? getColumnInt(c,"pla_stype_poly_color") : null;
			final Integer poly_fill = isColumnNotNull(c,"pla_stype_poly_fill") ? getColumnInt(c,"pla_stype_poly_fill") : null;
			final Integer poly_outline = isColumnNotNull(c,"pla_stype_poly_outline") ? getColumnInt(c,"pla_stype_poly_outline") : null;

			// The style id is derived from these style values alone, so placemarks with identical
			// styles get the same id.
			final String styleid = Utils.generateStyleId(icon_color, icon_href, label_color, line_color, line_width, poly_color, poly_fill, poly_outline);			

			final NodeList docList = doc.getElementsByTagName("Document");
			if (docList.getLength() > 0) {
				final org.w3c.dom.Element style = doc.createElement("Style");
				style.setAttribute("id", styleid);

				switch (type) {
				case 1: // waypoint
					final org.w3c.dom.Element iconStyle = doc.createElement("IconStyle");
					style.appendChild(iconStyle);
					
					if (icon_color != null) {
						final org.w3c.dom.Element color = doc
								.createElement("color");
						// KML writes colours as aabbggrr hex text, and the stored int is turned
						// into that text by PlacemarkUtils.getBGRColorString.
						color.appendChild(doc.createTextNode(PlacemarkUtils
								.getBGRColorString(icon_color)));
						iconStyle.appendChild(color);
					}
					if (isColumnNotNull(c,"pla_stype_icon_color_mode")) {
						final org.w3c.dom.Element colorMode = doc
								.createElement("colorMode");
						colorMode.appendChild(doc.createTextNode(getColumnString(c,"pla_stype_icon_color_mode")));
						iconStyle.appendChild(colorMode);
					}
					
					// The icon image is nested as IconStyle, then Icon, then href.
					if (icon_href != null) {
						final org.w3c.dom.Element icon = doc
								.createElement("Icon");
						iconStyle.appendChild(icon);
						final org.w3c.dom.Element href = doc
								.createElement("href");
						href.appendChild(doc.createTextNode(icon_href));
						icon.appendChild(href);
					}
					break;

				case 2: // polyline
					final org.w3c.dom.Element line = doc.createElement("LineStyle");
					style.appendChild(line);
					
					if (line_color != null) {
						final org.w3c.dom.Element color = doc
								.createElement("color");
						color.appendChild(doc.createTextNode(PlacemarkUtils
								.getBGRColorString(line_color)));
						line.appendChild(color);
					}
					if (isColumnNotNull(c,"pla_stype_line_color_mode")) {
						final org.w3c.dom.Element colorMode = doc
								.createElement("colorMode");
						colorMode.appendChild(doc.createTextNode(getColumnString(c,"pla_stype_line_color_mode")));
						line.appendChild(colorMode);
					}
					if (line_width != null) {
						final org.w3c.dom.Element width = doc
								.createElement("width");
						// The width is written as the decimal int, so a stored 4 becomes the text
						// 4.
						width.appendChild(doc
								.createTextNode(String.valueOf(line_width)));
						line.appendChild(width);
					}
					break;

				case 3: // polygon
					final org.w3c.dom.Element polygon = doc.createElement("PolyStyle");
					style.appendChild(polygon);
					
					if (poly_color != null) {
						final org.w3c.dom.Element color = doc
								.createElement("color");
						color.appendChild(doc.createTextNode(PlacemarkUtils
								.getBGRColorString(poly_color)));
						polygon.appendChild(color);
					}
					if (isColumnNotNull(c,"pla_stype_poly_color_mode")) {
						final org.w3c.dom.Element colorMode = doc
								.createElement("colorMode");
						colorMode.appendChild(doc.createTextNode(getColumnString(c,"pla_stype_poly_color_mode")));
						polygon.appendChild(colorMode);
					}
					if (poly_fill != null) {
						final org.w3c.dom.Element fill = doc
								.createElement("fill");
						// Fill and outline are written as their int values, such as 1 or 0.
						fill.appendChild(doc.createTextNode(String.valueOf(poly_fill)));
						polygon.appendChild(fill);
					}
					if (poly_outline != null) {
						final org.w3c.dom.Element outline = doc
								.createElement("outline");
						outline.appendChild(doc.createTextNode(String.valueOf(poly_outline)));
						polygon.appendChild(outline);
					}
					break;
				}

				// The Style goes into the first Document before the Placemark is built, so the
				// styleUrl below refers to an element in the same file.
				docList.item(0).appendChild(style);
				
				final org.w3c.dom.Element placemark = doc.createElement("Placemark");

				if(isColumnNotNull(c,"pla_name")) {
					final org.w3c.dom.Element name = doc.createElement("name");
					name.appendChild(doc.createTextNode(getColumnString(c,"pla_name")));
					placemark.appendChild(name);
				}
				if(isColumnNotNull(c,"pla_address")) {
					final org.w3c.dom.Element name = doc.createElement("address");
					name.appendChild(doc.createTextNode(getColumnString(c,"pla_address")));
					placemark.appendChild(name);
				}
				if(isColumnNotNull(c,"pla_phoneNumber")) {
					final org.w3c.dom.Element name = doc.createElement("phoneNumber");
					name.appendChild(doc.createTextNode(getColumnString(c,"pla_phoneNumber")));
					placemark.appendChild(name);
				}
				
				if(isColumnNotNull(c,"pla_style")) {
					final org.w3c.dom.Element name = doc.createElement("styleUrl");
					// Written only when pla_style is set, but it points to the generated style id
					// with a leading #, not to the stored pla_style text.
					name.appendChild(doc.createTextNode("#" + styleid));
					placemark.appendChild(name);
				}				
				
				//Beschreibung
				final ExtendedData eData = new ExtendedData();
				// Items from the stored extensions come first, then rating, link and pictures are
				// appended in that order.
				if (isColumnNotNull(c,"pla_extensions"))
					eData.parser(getColumnString(c,"pla_extensions"));

				//Handling der Bewertung
				if (isColumnNotNull(c,"pla_rating"))
					eData.add(new ExtendedDataItem("rating", getColumnString(c,"pla_rating")));
				
				//Handling des Links
				if (isColumnNotNull(c,"pla_link"))
					eData.add(new ExtendedDataItem("link", getColumnString(c,"pla_link")));

				final StringBuilder htmlImages = new StringBuilder();
				//Antwortfotos finden
				if (isColumnNotNull(c,"pla_pictures")) {
					final String pictures = getColumnString(c,"pla_pictures");
					if (pictures.length() > 0) {
						// Splits on the literal two-character separator ||. Example: a.jpg||b.jpg
						// gives two img tags with src images/image_a.jpg and images/image_b.jpg;
						// empty pieces are skipped, though a value of only separators still adds
						// an empty pictures item.
						final String[] tokens = pictures.split("\\|\\|");
						for (String pic : tokens) {
							if (!pic.equals("")) {
								htmlImages.append("<br/><img src=\"images/image_");
								htmlImages.append(pic);
								htmlImages.append("\"/>\n");
							}
						}
						
						eData.add(new ExtendedDataItem("pictures", htmlImages.toString()));
					}
				}							
				
				//Handling der Notizen
				if (isColumnNotNull(c,"pla_description")) {
					//im Falle das es keine Erweiterungen gab steht die Notiz in der Description
					if (eData.size() == 0) {
						// Because rating, link and pictures were added first, any of them moves
						// the note into the notes item instead of a description element.
						final org.w3c.dom.Element name = doc.createElement("description");
						name.appendChild(doc.createTextNode(getColumnString(c,"pla_description")));
						placemark.appendChild(name);
					} else {
						//sammeln der Erweiterungen					
						eData.add(new ExtendedDataItem("notes", getColumnString(c,"pla_description")));
					}
				}

				//Daten schreiben
				if (eData.size() > 0) {
					// ExtendedData builds its elements under the placemark itself.
					eData.createElements(doc, placemark);
				}
				
				switch (type) {
				case 1: // waypoint
					final org.w3c.dom.Element point = doc.createElement("Point");
					final org.w3c.dom.Element poiCoordinates = doc.createElement("coordinates");
					// KML orders coordinates longitude, latitude, altitude, each formatted with
					// Utils.DECIMAL_FORMAT.
					poiCoordinates.appendChild(doc.createTextNode(String.format("%s,%s,%s", Utils.DECIMAL_FORMAT.format(getColumnDouble(c,"pla_longitude")),
							Utils.DECIMAL_FORMAT.format(getColumnDouble(c,"pla_latitude")), Utils.DECIMAL_FORMAT.format(getColumnDouble(c,"pla_altitude")))));
					point.appendChild(poiCoordinates);
					placemark.appendChild(point);
					
					break;
				case 2: // polyline
					//Strecke finden
					final Cursor polylineCursor = fileChooseDialog.kmlHelper.getPolylineCursor(placemarkId);				
					// Each shape row with coordinates becomes its own LineString placed directly
					// under the Placemark, and rows with NULL coordinates are skipped; the stored
					// coordinates are turned into KML text by PolyUtil.decode2Coordinates.
					if (polylineCursor != null && polylineCursor.getCount() > 0) {
						while (polylineCursor.moveToNext()) { //gibt es noch die Polyline
							if (!polylineCursor.isNull(polylineCursor.getColumnIndex("pol_coordinates"))) {
								final org.w3c.dom.Element ls = doc.createElement("LineString");

								if (!polylineCursor.isNull(polylineCursor.getColumnIndex("pol_extrude"))) {
									final org.w3c.dom.Element extrude = doc.createElement("extrude");
									extrude.appendChild(doc.createTextNode(String.valueOf(polylineCursor.getInt(polylineCursor.getColumnIndex("pol_extrude")))));
									ls.appendChild(extrude);
								}

								if (!polylineCursor.isNull(polylineCursor.getColumnIndex("pol_tessellate"))) {
									final org.w3c.dom.Element tessellate = doc.createElement("tessellate");
									tessellate.appendChild(doc.createTextNode(String.valueOf(polylineCursor.getInt(polylineCursor.getColumnIndex("pol_tessellate")))));
									ls.appendChild(tessellate);
								}

								if (!polylineCursor.isNull(polylineCursor.getColumnIndex("pol_altitudeMode"))) {
									final org.w3c.dom.Element altitudeMode = doc.createElement("altitudeMode");
									altitudeMode.appendChild(doc.createTextNode(polylineCursor.getString(polylineCursor.getColumnIndex("pol_altitudeMode"))));
									ls.appendChild(altitudeMode);
								}								

								final org.w3c.dom.Element coordinates = doc.createElement("coordinates");
								coordinates.appendChild(doc.createTextNode(PolyUtil.decode2Coordinates(polylineCursor.getString(polylineCursor.getColumnIndex("pol_coordinates")))));
								ls.appendChild(coordinates);

								placemark.appendChild(ls);
							}							
						}
					}
					break;					
				case 3: // polygon
					//Fläche finden
					final Cursor polygonCursor = fileChooseDialog.kmlHelper.getPolygonCursor(placemarkId);
					if (polygonCursor != null && polygonCursor.getCount() > 0) {
						while (polygonCursor.moveToNext()) { //gibt es noch ein Polygon
							if (!polygonCursor.isNull(polygonCursor.getColumnIndex("gon_outerBoundary"))) {
								final org.w3c.dom.Element pg = doc.createElement("Polygon");

								if (!polygonCursor.isNull(polygonCursor.getColumnIndex("gon_extrude"))) {
									final org.w3c.dom.Element extrude = doc.createElement("extrude");
									// Polygon extrude and tessellate are read as strings, while
									// the polyline branch reads them with getInt.
									extrude.appendChild(doc.createTextNode(String.valueOf(polygonCursor.getString(polygonCursor.getColumnIndex("gon_extrude")))));
									pg.appendChild(extrude);
								}

								if (!polygonCursor.isNull(polygonCursor.getColumnIndex("gon_tessellate"))) {
									final org.w3c.dom.Element tessellate = doc.createElement("tessellate");
									tessellate.appendChild(doc.createTextNode(String.valueOf(polygonCursor.getString(polygonCursor.getColumnIndex("gon_tessellate")))));
									pg.appendChild(tessellate);
								}

								if (!polygonCursor.isNull(polygonCursor.getColumnIndex("gon_altitudeMode"))) {
									final org.w3c.dom.Element altitudeMode = doc.createElement("altitudeMode");
									altitudeMode.appendChild(doc.createTextNode(polygonCursor.getString(polygonCursor.getColumnIndex("gon_altitudeMode"))));
									pg.appendChild(altitudeMode);
								}								
								
								if (!polygonCursor.isNull(polygonCursor.getColumnIndex("gon_outerBoundary"))) {
									final org.w3c.dom.Element outerBoundaryIs = doc.createElement("outerBoundaryIs");
									final org.w3c.dom.Element linearRing = doc.createElement("LinearRing");
									
									outerBoundaryIs.appendChild(linearRing);
									
									final org.w3c.dom.Element coordinates = doc.createElement("coordinates");
									coordinates.appendChild(doc.createTextNode(PolyUtil.decode2Coordinates(polygonCursor.getString(polygonCursor.getColumnIndex("gon_outerBoundary")))));
									linearRing.appendChild(coordinates);

									pg.appendChild(outerBoundaryIs);
								}	
								
								// Each row yields at most one inner ring, so a polygon with
								// several holes needs several rows.
								if (!polygonCursor.isNull(polygonCursor.getColumnIndex("gon_innerBoundary"))) {
									final org.w3c.dom.Element innerBoundaryIs = doc.createElement("innerBoundaryIs");
									final org.w3c.dom.Element linearRing = doc.createElement("LinearRing");
									
									innerBoundaryIs.appendChild(linearRing);
									
									final org.w3c.dom.Element coordinates = doc.createElement("coordinates");
									coordinates.appendChild(doc.createTextNode(PolyUtil.decode2Coordinates(polygonCursor.getString(polygonCursor.getColumnIndex("gon_innerBoundary")))));
									linearRing.appendChild(coordinates);
									
									pg.appendChild(innerBoundaryIs);
								}								

								placemark.appendChild(pg);
							}							
						}
					}
					break;
				}

				//subfolder ist vorhanden - muss dazugehängt werden
				final NodeList folderList = doc.getElementsByTagName("Folder");
				// getElementsByTagName walks in document order, so the placemark goes into the
				// first Folder found at any depth, or into the Document when there is no Folder.
				if (folderList.getLength() > 0) {
					folderList.item(0).appendChild(placemark);
				} else {
					docList.item(0).appendChild(placemark);
				}
							
				final TransformerFactory transformerFactory = TransformerFactory.newInstance();
				// A Transformer with no source or settings copies the DOM to the output unchanged.
				final Transformer transformer = transformerFactory.newTransformer();
				final DOMSource source = new DOMSource(doc);
				
				ParcelFileDescriptor file;
				// Mode "w" opens the target for writing, replacing what was read above.
				file = fileChooseDialog.getActivity().getContentResolver().openFileDescriptor(uri, "w");

				final FileOutputStream fileOutputStream = new FileOutputStream(file.getFileDescriptor());

				final StreamResult result = new StreamResult(fileOutputStream);

				// The whole document is written, not just the new elements.
				transformer.transform(source, result);
			}
		} catch (ParserConfigurationException e) {
		} catch (TransformerException e) {
		} catch (SAXException e) {
		} catch (IOException e) {
		}		
	}

	/**
	 * Returns the raw reference, so callers must cast the result of get() and handle null once the
	 * listener is gone.
	 */
	public static WeakReference getListenerRef(CopyPlaceMarkToKMLFileDialog fileChoose) {
		return fileChoose.listenerRef;
	}

	public static KMLHelper getKmlHelper(CopyPlaceMarkToKMLFileDialog fileChoose) {
		return fileChoose.kmlHelper;
	}

	/**
	 * The id of the source placemark given to install(), used by both copy methods.
	 */
	public static Long getPlacemarkId(CopyPlaceMarkToKMLFileDialog fileChoose) {
		return fileChoose.placemarkId;
	}	

	public static boolean isCopyAll(CopyPlaceMarkToKMLFileDialog fileChoose) {
		return fileChoose.copyAll;
	}	
	
}
