package at.zenvebex.android.entity;

public class SchemaDataItem {

  private long    id;
  private String  name;
  private String  displayName;
  private int     dataType;
  private String  options;
  /**
   * Items are active by default, including those made with the empty constructor.
   */
  private boolean active = true;
  
  /**
   * Constructor.
   */
  public SchemaDataItem() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param id
   * @param name
   * @param displayName
   * @param dataType
   * @param options
   * @param active
   */
  public SchemaDataItem(long id, String name, String displayName, int dataType, String options, boolean active) {
    super();
    this.id = id;
    this.name = name;
    this.displayName = displayName;
    this.dataType = dataType;
    this.options = options;
    this.active = active;
  }

  /**
   * Get id.
   * 
   * @return
   */
  public long getId() {
    return id;
  }

  /**
   * Set id.
   * 
   * @param id
   */
  public void setId(long id) {
    this.id = id;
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
   * Get displayName.
   * 
   * @return
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Set displayName.
   * 
   * @param displayName
   */
  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  /**
   * Get dataType.
   * 
   * @return
   */
  public int getDataType() {
    return dataType;
  }

  /**
   * Set dataType.
   * 
   * @param dataType
   */
  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  /**
   * Get options.
   * 
   * @return
   */
  public String getOptions() {
    return options;
  }

  /**
   * Set options.
   * 
   * @param options
   */
  public void setOptions(String options) {
    this.options = options;
  }

  /**
   * Get active.
   * 
   * @return
   */
  public boolean isActive() {
    return active;
  }

  /**
   * Set active.
   * 
   * @param active
   */
  public void setActive(boolean active) {
    this.active = active;
  }

  
}
