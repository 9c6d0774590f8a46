package at.zenvebex.android.entity;

import java.io.File;

public class KmlLayerItem {
  private String  kmlUrl;
  private String  kmlFile;
  private boolean url;
  /**
   * New items start selected.
   */
  private boolean selected = true;
  
  /**
   * Constructor with url, file.
   * 
   * @param kmlUrl
   * @param kmlFile
   */
  public KmlLayerItem(String kmlUrl, String kmlFile) {
    super();
    this.setKmlUrl(kmlUrl);
    this.setUrl(this.kmlUrl.startsWith("http://") || this.kmlUrl.startsWith("https://") || this.kmlUrl.startsWith("ftp://"));
    this.setKmlFile(kmlFile);
  }

  /**
   * Get URL.
   * 
   * @return
   */
  public String getKmlUrl() {
    return kmlUrl;
  }

  /**
   * Set URL.
   * 
   * @param kmlUrl
   */
  public void setKmlUrl(String kmlUrl) {
    // This does not recompute the url flag; call checkIfUrl or setUrl afterwards.
    this.kmlUrl = kmlUrl;
  }

  /**
   * Check if selected.
   * 
   * @return
   */
  public boolean isSelected() {
    return selected;
  }

  /**
   * Set selected.
   * 
   * @param selected
   */
  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Check if url.
   * 
   * @return
   */
  public boolean isUrl() {
    return url;
  }

  /**
   * Checks if the stored kml url is a url (the parameter is not used).
   * 
   * @param urlCheck
   */
  public void checkIfUrl(String urlCheck) {
    this.url = kmlUrl.startsWith("http://") || kmlUrl.startsWith("https://") || kmlUrl.startsWith("ftp://");
  }
  
  /**
   * Set url.
   * 
   * @param isUrl
   */
  public void setUrl(boolean isUrl) {
    // Sets the flag directly without looking at kmlUrl.
    this.url = isUrl;
  }

  /**
   * Get KML File.
   * 
   * @return
   */
  public String getKmlFile() {
    return kmlFile;
  }

  /**
   * Set KML File.
   * 
   * @param file
   */
  public void setKmlFile(String file) {
    this.kmlFile = file;
  }

  /**
   * Remove object and delete file if exists.
   */
  public void remove() {
    // Deletes only a regular file at kmlFile. A null path, a missing file or a directory is left
    // alone, and the delete result is ignored.
    if (kmlFile != null) {
      File file = new File(kmlFile);
      if (file.exists() && file.isFile()) {
        file.delete();
      }
    }
  }

}
