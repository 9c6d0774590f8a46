package at.zenvebex.android.entity;

public class KmlNetworkLink {

  private String name;
  private String href;
  /**
   * Stays 0 unless it is set.
   */
  private float refreshInterval = 0;

  /**
   * Leaves name and href null and refreshInterval at 0 until the setters are called.
   */
  public KmlNetworkLink() {}

  /**
   * Constructor with name, href and refreshInterval.
   * 
   * @param name
   * @param href
   * @param refreshInterval
   */
  public KmlNetworkLink(String name, String href, float refreshInterval) {
    super();
    this.name = name;
    this.href = href;
    this.refreshInterval = refreshInterval;
  }

  /**
   * Get name.
   * 
   * @return
   */
  public String getName() {
    return name;
  }

  /**
   * Set name.
   * 
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * get href.
   * 
   * @return
   */
  public String getHref() {
    return href;
  }

  /**
   * Set href.
   * 
   * @param href
   */
  public void setHref(String href) {
    this.href = href;
  }

  /**
   * Get refreshInterval.
   * 
   * @return
   */
  public float getRefreshInterval() {
    return refreshInterval;
  }

  /**
   * Set refreshInterval.
   * 
   * @param refreshInterval
   */
  public void setRefreshInterval(float refreshInterval) {
    this.refreshInterval = refreshInterval;
  }
}
