/*
 * Describes an opened map file by its stored id, name, Uri, KML/KMZ/GPX type, display flag, and
 * network-link href and refresh interval, and can delete or rename the file it points to. It is
 * built from a KmlNetworkLink (href and interval only, no Uri), from a database Cursor row, from a
 * local File, or from a content Uri. The File and Uri constructors and setUri guess the type from
 * the last three letters of the name. deleteFile and renameFile handle file-scheme Uris through
 * java.io.File and other Uris through DocumentsContract on Lollipop or later.
 */
package at.zenvebex.android.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import at.zenvebex.android.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileOpen {
	/**
	 * UNKNOW is the fallback when a name's last three letters are not kml, kmz or gpx, in any
	 * letter case.
	 */
	public enum TYPE {
		KML, KMZ, GPX, UNKNOW
	}

	private long id;

	private String fileName;
	private Uri uri;
	private TYPE type;
	private boolean display;
	private String href;
	private float refreshInterval;

	/**
	 * Leaves uri and fileName null, so getUriString, getNameNoExt and renameFile need a Uri set
	 * through setUri first.
	 */
	public FileOpen(KmlNetworkLink kmlNetworkLink) {
		id = 0;
		fileName = null;
		type = TYPE.UNKNOW;
		display = true;

		this.href = kmlNetworkLink.getHref();
		this.refreshInterval = kmlNetworkLink.getRefreshInterval();
	}

	public FileOpen(Cursor fileOpen) {
		// Any failure reading the row, such as fil_type text that is not a TYPE constant name, is
		// swallowed. Fields assigned before the failure keep their values and the rest stay at
		// their defaults.
		try {
			id = fileOpen.getLong(fileOpen.getColumnIndex("_id"));
			type = TYPE.valueOf(fileOpen.getString(fileOpen.getColumnIndex("fil_type")));
			fileName = fileOpen.getString(fileOpen.getColumnIndex("fil_name"));
			display = fileOpen.getInt(fileOpen.getColumnIndex("fil_display")) == 1;
			String uriString = fileOpen.getString(fileOpen.getColumnIndex("fil_uri"));
			uri = uriString == null ? null : Uri.parse(uriString);
			this.href = fileOpen.getString(fileOpen.getColumnIndex("fil_href"));
			this.refreshInterval = fileOpen.getFloat(fileOpen.getColumnIndex("fil_refresh_interval"));

		} catch (Exception ex) {
		}
	}

	public FileOpen(File file) {
		id = 0;
		fileName = file.getName();
		String fileExt = "";
		// Takes the last three characters and lowercases them, e.g. route.GPX gives gpx and
		// TYPE.GPX. A name of three or fewer characters gets UNKNOW, and since only the ending is
		// checked, trackgpx without a dot also counts as GPX.
		if (fileName.length() > 3)
			fileExt = fileName.substring(fileName.length() - 3).toLowerCase();
		if (fileExt.equals("kml"))
			type = TYPE.KML;
		else if (fileExt.equals("kmz"))
			type = TYPE.KMZ;
		else if (fileExt.equals("gpx"))
			type = TYPE.GPX;
		else
			type = TYPE.UNKNOW;
		display = true;
		uri = Uri.fromFile(file);
	}

	public FileOpen(Context context, Uri uri) {
		id = 0;
		// The name from Utils.getUriFileName must be non-null, because its length is read next.
		fileName = Utils.getUriFileName(context, uri);
		this.uri = uri;
		String fileExt = "";
		if (fileName.length() > 3)
			fileExt = fileName.substring(fileName.length() - 3).toLowerCase();
		if (fileExt.equals("kml"))
			type = TYPE.KML;
		else if (fileExt.equals("kmz"))
			type = TYPE.KMZ;
		else if (fileExt.equals("gpx"))
			type = TYPE.GPX;
		else
			type = TYPE.UNKNOW;

		display = true;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public long getId() {
		return id;
	}

	public String getUriString(){
		return uri.toString();
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * Cuts at the first dot, so my.track.kml gives my, not my.track.
	 */
	public String getNameNoExt() {
		if (fileName.contains("."))
			return fileName.substring(0, fileName.indexOf("."));
		else
			return fileName;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	/**
	 * A file Uri is deleted directly and the uri field is kept. A document Uri is deleted through
	 * DocumentsContract and uri is then set to null. Below Lollipop, non-file Uris are left alone,
	 * and any exception is swallowed.
	 */
	public void deleteFile(Context context) {
		if (uri != null) {
			try {
				if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme()))
					(new File(uri.getPath())).delete();
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					DocumentsContract.deleteDocument(context.getContentResolver(), uri);
					uri = null;
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Swaps the last extension for .kmz and renames, e.g. track.kml becomes track.kmz and notes
	 * becomes notes.kmz. It returns false without renaming when the name is null or already ends
	 * in .kmz in any case, and the type field is left unchanged.
	 */
	public boolean rename2KMZ(Context context) {
		String oldFileName = getFileName();

		if (oldFileName != null && !oldFileName.toLowerCase().endsWith(".kmz")) {
			if (oldFileName.contains("."))
				oldFileName = oldFileName.substring(0, oldFileName.lastIndexOf("."));

			oldFileName += ".kmz";
			return renameFile(context, oldFileName);
		}
		return false;
	}

	public boolean renameFile(Context context, String newFileName) {
		// uri must be non-null here, because its scheme is read first.
		if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
			File oldFile = new File(uri.getPath());
			// The new file stays in the same directory as the old one.
			File newFile = new File(oldFile.getParentFile(), newFileName);
			if (oldFile.renameTo(newFile)) {
				uri = Uri.fromFile(newFile);
				fileName = newFileName;
				return true;
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Uri _uri;
			try {
				// The Uri that renameDocument returns replaces the stored one. A null result or a
				// FileNotFoundException leaves uri and fileName unchanged and the method returns
				// false.
				_uri = DocumentsContract.renameDocument(context.getContentResolver(), uri,
						newFileName);
				if (_uri != null) {
					uri = _uri;
					fileName = newFileName;
					return true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public float getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(float refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	/**
	 * Derives the name and type from the new Uri the same way the Uri constructor does. id,
	 * display, href and refreshInterval are kept.
	 */
	public void setUri(Context context, Uri uri) {
		this.fileName = Utils.getUriFileName(context, uri);

		String fileExt = "";
		if (fileName.length() > 3)
			fileExt = fileName.substring(fileName.length() - 3).toLowerCase();
		if (fileExt.equals("kml"))
			type = TYPE.KML;
		else if (fileExt.equals("kmz"))
			type = TYPE.KMZ;
		else if (fileExt.equals("gpx"))
			type = TYPE.GPX;
		else
			type = TYPE.UNKNOW;
		this.uri = uri;
	}

	public Uri getUri() {
		return uri;
	}
}
