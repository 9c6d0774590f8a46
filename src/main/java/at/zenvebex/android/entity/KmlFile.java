package at.zenvebex.android.entity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * KML/KMZ File Entity.
 *
 */
public class KmlFile {

  private final File file;
  private boolean selected;

  /**
   * Constructor with kml file instance.
   * 
   * @param file
   */
  public KmlFile(File file) {
    super();
    this.file = file;
    this.selected = false;
  }

  /**
   * Get File.
   * 
   * @return
   */
  public File getFile() {
    return file;
  }

  /**
   * is selected.
   * 
   * @return
   */
  public boolean isSelected() {
    return selected;
  }

  /**
   * Set selected
   * 
   * @param selected
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Check if this is a real file
   * 
   * @return
   */
  public boolean isFile() {
    // Both isFile and isDirectory return false when the path does not exist.
    return file.isFile();
  }

  /**
   * Check if this is a directory.
   * 
   * @return
   */
  public boolean isDirectory() {
    return file.isDirectory();
  }

  /**
   * Get file name.
   * 
   * @return
   */
  public String getFilename() {
    return file.getName();
  }

  /**
   * Get file path.
   * 
   * @return
   */
  public String getFilePath() {
    return file.getAbsolutePath();
  }

  /**
   * Get file type. (file extension)
   * 
   * @return
   */
  public String getFileType() {
    String filename = file.getName();
    String filetyp = "";
    // A name without a dot yields an empty string. Otherwise the text after the last dot is
    // lowercased, so "map.KMZ" gives "kmz" and ".kml" gives "kml".
    if (filename.contains(".")) {
      filetyp = filename.substring(filename.lastIndexOf('.') + 1);
      filetyp = filetyp.toLowerCase();
    }
    return filetyp;
  }

  /**
   * A tap on the entry toggles its mark.
   */
  public void onClick() {
    selected = !selected;
  }

  /**
   * The folder above the one whose entries are listed: the parent of the entries' own folder,
   * or the file system root when the list is empty or already at the top.
   */
  public static KmlFile getParentFile(List<KmlFile> files) {
    File parent = null;
    if (files != null && files.size() > 0) {
      File folder = files.get(0).getFile().getAbsoluteFile().getParentFile();
      if (folder != null) {
        parent = folder.getParentFile();
      }
    }
    return new KmlFile(parent != null ? parent : new File(File.separator));
  }

  /**
   * The selected entries, in list order.
   */
  public static List<KmlFile> getMarkedFiles(List<KmlFile> files) {
    List<KmlFile> marked = new ArrayList<KmlFile>();
    for (KmlFile file : files) {
      if (file.isSelected()) {
        marked.add(file);
      }
    }
    return marked;
  }

}
