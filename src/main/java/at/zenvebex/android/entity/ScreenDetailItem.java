package at.zenvebex.android.entity;

/**
 * Screen Details Item Entity ( title, summary, prefItem-Display, prefItem-Postion, position, display ).
 * 
 */
public class ScreenDetailItem {
  
  private String  prefItemDisplay;      // App setting
  private String  prefItemPosition;     // App setting
  private String  title;
  private String  summary;
  /**
   * position and display are plain values. Nothing in this class reads or writes the settings
   * named by the prefItem fields.
   */
  private int     position;
  private boolean display;

  /**
   * Constructor with setting prefItemDisplay, prefItemPosition, title, summary, position and display.
   * 
   * @param prefItemDisplay
   * @param prefItemPosition
   * @param title
   * @param summary
   * @param position
   * @param display
   */
  public ScreenDetailItem(String prefItemDisplay, String prefItemPosition, String title, String summary, int position, boolean display) {
    // Stores every value as given, with no check for null keys or for the range of position.
    super();
    this.prefItemDisplay = prefItemDisplay;
    this.prefItemPosition = prefItemPosition;
    this.title = title;
    this.summary = summary;
    this.position = position;
    this.display = display;
  }

  /**
   * Get prefItemDisplay.
   * 
   * @return
   */
  public String getPrefItemDisplay() {
    return prefItemDisplay;
  }

  /**
   * Set prefItemDisplay.
   * 
   * @param prefItemDisplay
   */
  public void setPrefItemDisplay(String prefItemDisplay) {
    this.prefItemDisplay = prefItemDisplay;
  }

  /**
   * Get prefItemPosition.
   * 
   * @return
   */
  public String getPrefItemPostion() {
    return prefItemPosition;
  }

  /**
   * Set prefItemPosition.
   * 
   * @param prefItemPosition
   */
  public void setPrefItemPostion(String prefItemPosition) {
    this.prefItemPosition = prefItemPosition;
  }

  /**
   * Get title.
   * 
   * @return
   */
  public String getTitle() {
    return title;
  }

  /**
   * Set title.
   * 
   * @param title
   */
  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * get summary.
   * 
   * @return
   */
  public String getSummary() {
    return summary;
  }

  /**
   * Set summary.
   * 
   * @param summary
   */
  public void setSummary(String summary) {
    this.summary = summary;
  }

  /**
   * Get position.
   * 
   * @return
   */
  public int getPosition() {
    return position;
  }

  /**
   * Set position.
   * 
   * @param position
   */
  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * Get display.
   * 
   * @return
   */
  public boolean isDisplay() {
    return display;
  }

  /**
   * Set display.
   * 
   * @param display
   */
  public void setDisplay(boolean display) {
    this.display = display;
  }

}
