package at.zenvebex.android.entity;

import java.io.File;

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

}
