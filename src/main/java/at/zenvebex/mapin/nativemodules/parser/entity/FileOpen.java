/*
 * Describes an opened map file or network link by uri, file name, type, display flag and stored
 * id. It can be built from a network link, a database row, a local File or a content uri. The File
 * and content-uri constructors and setUri choose the type from the last three characters of the
 * name, case-insensitively. Delete and rename branch on the uri scheme: file uris go through
 * java.io.File and every other uri through DocumentsContract, and a successful rename updates uri
 * and filename together.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import at.zenvebex.android.entity.KmlNetworkLink;
import at.zenvebex.mapin.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileOpen {

  /**
   * UNKNOW is the fallback for names whose last three characters are not kml, kmz or gpx, and it
   * is the type given to network links.
   */
  public enum TYPE {
    KML,
    KMZ,
    GPX,
    UNKNOW
  }

  private String id;
  private Uri uri;
  private String filename;
  private String href; // for the network link
  private float refreshInterval; // refresh interval for the network link

  private TYPE type;
  private boolean display;

  /**
   * A network link gets only href and refresh interval, with no uri or file name; id stays null
   * until setId.
   */
  public FileOpen(KmlNetworkLink kmlNetworkLink) {
    this.id = null;
    href = kmlNetworkLink.getHref();
    this.type = TYPE.UNKNOW;
    this.display = true;
    refreshInterval = kmlNetworkLink.getRefreshInterval();
  }

  /**
   * Reads a saved row. Any failure, such as a missing column or a type name that TYPE.valueOf
   * rejects, stops reading at that point and leaves the remaining fields at their defaults.
   * fil_display is stored as an integer, and only 1 means displayed.
   */
  public FileOpen(Cursor cursor) {
    try {
      this.id = cursor.getString(cursor.getColumnIndex("uuid"));
      this.type = TYPE.valueOf(cursor.getString(cursor.getColumnIndex("fil_type")));
      this.filename = cursor.getString(cursor.getColumnIndex("fil_name"));
      this.display = cursor.getInt(cursor.getColumnIndex("fil_display")) == 1;
      this.uri = Uri.parse(cursor.getString(cursor.getColumnIndex("fil_uri")));
      href = cursor.getString(cursor.getColumnIndex("fil_href"));
      refreshInterval = cursor.getFloat(cursor.getColumnIndex("fil_refresh_interval"));
    } catch (Exception ignored) {
    }
  }

  /**
   * Only the last three characters are checked and the dot is not, so track.gpx and trackgpx both
   * become GPX, and names of three characters or fewer get UNKNOW.
   */
  public FileOpen(File file) {
    this.id = null;
    this.filename = file.getName();
    String ext = "";
    if (filename.length() > 3) {
      ext = filename.substring(filename.length() - 3).toLowerCase();
    }
    if (ext.equals("kml")) {
      this.type = TYPE.KML;
    } else if (ext.equals("kmz")) {
      this.type = TYPE.KMZ;
    } else if (ext.equals("gpx")) {
      this.type = TYPE.GPX;
    } else {
      this.type = TYPE.UNKNOW;
    }
    this.display = true;
    this.uri = Uri.fromFile(file);
  }

  /**
   * Same classification as the File constructor, with the name taken from the uri by
   * Utils.getUriFileName; that name must be non-null for the length check.
   */
  public FileOpen(Context context, Uri uri) {
    this.id = null;
    this.filename = Utils.getUriFileName(context, uri);
    this.uri = uri;
    String ext = "";
    if (filename.length() > 3) {
      ext = filename.substring(filename.length() - 3).toLowerCase();
    }
    if (ext.equals("kml")) {
      this.type = TYPE.KML;
    } else if (ext.equals("kmz")) {
      this.type = TYPE.KMZ;
    } else if (ext.equals("gpx")) {
      this.type = TYPE.GPX;
    } else {
      this.type = TYPE.UNKNOW;
    }
    this.display = true;
  }

  public void setId(String id) {
    this.id = id;
  }


  public boolean isDisplay() {
    return display;
  }

  public void setDisplay(boolean display) {
    this.display = display;
  }

  public String getId() {
    return id;
  }

  public String getUriString() {
    return uri.toString();
  }

  public String getFileName() {
    return filename;
  }

  /**
   * Cuts at the first dot, not the last, so map.v2.kml gives map.
   */
  public String getNameNoExt() {
    if (this.filename.contains(".")) {
      return this.filename.substring(0, this.filename.indexOf("."));
    } else {
      return filename;
    }
  }

  public TYPE getType() {
    return type;
  }

  public void setType(TYPE type) {
    this.type = type;
  }

  /**
   * File uris are deleted directly and keep their uri. Other uris go through DocumentsContract and
   * the uri is cleared unless that call throws, so later deletes on this object do nothing. Errors
   * are swallowed.
   */
  public void deleteFile(Context context) {
    if (this.uri != null) {
      try {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(this.uri.getScheme())) {
          File fileToDelete = new File(this.uri.getPath());
          fileToDelete.delete();
        } else {
          DocumentsContract.deleteDocument(context.getContentResolver(), this.uri);
          this.uri = null;
        }
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Replaces everything after the last dot with .kmz, so pack.kml becomes pack.kmz and notes
   * becomes notes.kmz. Returns false without renaming when the name is null or already ends in
   * .kmz, in any case. The stored type is not changed by the rename.
   */
  public boolean rename2KMZ(Context context) {
    String name = getFileName();
    if (name != null && !name.toLowerCase().endsWith(".kmz")) {
      if (name.contains(".")) {
        name = name.substring(0, name.lastIndexOf("."));
        name = name + ".kmz";
      } else {
        name = name + ".kmz";
      }

      return renameFile(context, name);
    }

    return false;
  }

  /**
   * Returns true only when the platform reports success, and only then are uri and filename
   * updated together; on failure both stay as they were. A file-scheme rename keeps the file in
   * its parent directory. The uri must be non-null.
   */
  public boolean renameFile(Context context, String name) {

    String scheme = this.uri.getScheme();
    boolean renamed = false;
    if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(scheme)) {
      File from = new File(this.uri.getPath());
      File to = new File(from.getParentFile(), name);
      if (from.renameTo(to)) {
        this.uri = Uri.fromFile(to);
        this.filename = name;
        renamed = true;
      }

    } else {
      try {
        // A document rename can return a different uri, so the returned one replaces the stored
        // one.
        Uri renameUri = DocumentsContract.renameDocument(context.getContentResolver(), this.uri, name);
        if (renameUri != null) {
          this.uri = renameUri;
          this.filename = name;
          renamed = true;
        }
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }

    }

    return renamed;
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
   * Derives the type from the new name with the same three-character rule, then stores the uri; id
   * and display are left unchanged.
   */
  public void setUri(Context context, Uri uri) {
    this.filename = Utils.getUriFileName(context, uri);
    String ext = "";
    if (this.filename.length() > 3) {
      ext = filename.substring(filename.length() - 3).toLowerCase();
    }
    if (ext.equals("kml")) {
      this.type = TYPE.KML;
    } else if (ext.equals("kmz")) {
      this.type = TYPE.KMZ;
    } else if (ext.equals("gpx")) {
      this.type = TYPE.GPX;
    } else {
      this.type = TYPE.UNKNOW;
    }
    this.uri = uri;
  }

  public Uri getUri() {
    return uri;
  }
}
