package at.zenvebex.android.entity;

public class GooglePlace {

  private final String  name;
  /**
   * 400 lies outside any valid latitude or longitude, so it marks a coordinate that was never set.
   */
  private double        lat      = 400;
  private double        lng      = 400;
  private String        type;
  private String        reference;
  private String        phone;
  private String        address;
  private String        url;

  /**
   * Constructor with name and reference.
   * 
   * @param name
   * @param reference
   */
  public GooglePlace(String name, String reference) {
    // This constructor leaves lat and lng at the 400 marker, so isLatLngValid returns false.
    super();
    this.name = name;
    this.reference = reference;
  }

  /**
   * Constructor with name, type, lat and lng.
   * 
   * @param name
   * @param type
   * @param lat
   * @param lng
   */
  public GooglePlace(String name, String type, double lat, double lng) {
    super();
    this.name = name;
    this.type = type;
    this.lat = lat;
    this.lng = lng;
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
   * Get type.
   * 
   * @return
   */
  public String getType() {
    return type;
  }

  /**
   * Get lat.
   * 
   * @return
   */
  public double getLat() {
    return lat;
  }

  /**
   * Get lng.
   * 
   * @return
   */
  public double getLng() {
    return lng;
  }
  
  /**
   * False if either coordinate still holds the 400 marker; a real position never equals 400.
   */
  public boolean isLatLngValid() {
    return !(lat == 400 || lng == 400);
  }

  /**
   * Get phone.
   * 
   * @return
   */
  public String getPhone() {
    return phone;
  }

  /**
   * Set phone.
   * 
   * @param phone
   */
  public void setPhone(String phone) {
    this.phone = phone;
  }

  /**
   * Get address.
   * 
   * @return
   */
  public String getAddress() {
    return address;
  }

  /**
   * Set address.
   * 
   * @param address
   */
  public void setAddress(String address) {
    this.address = address;
  }

  /**
   * Get url.
   * 
   * @return
   */
  public String getUrl() {
    return url;
  }

  /**
   * Set url.
   * 
   * @param url
   */
  public void setUrl(String url) {
    this.url = url;
  }

  /**
   * Get reference.
   * 
   * @return
   */
  public String getReference() {
    return reference;
  }

}
