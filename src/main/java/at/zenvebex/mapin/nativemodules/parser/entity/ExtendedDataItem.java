/*
 * Holds one named value of a feature's extended data, with an optional display name, a numeric
 * data type and a schema id, and is serialised by Gson field by field. The options field is
 * transient, so it never appears in the JSON and is lost on a round trip. It holds a JSON array of
 * strings that getOptionsList and setOptionsList convert to and from a list.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

import at.zenvebex.android.entity.SchemaDataItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ExtendedDataItem {

  private long schemaDataId;
  private String name;
  private String displayName;
  private String value;
  private int dataType;

  private transient String options;

  public ExtendedDataItem() {
    this.schemaDataId = 0;
    this.name = null;
    this.displayName = null;
    this.value = null;
    this.dataType = 0;
  }

  public ExtendedDataItem(String name, String value) {
    this.schemaDataId = 0;
    this.name = name;
    this.displayName = null;
    this.value = value;
    this.dataType = 0;
  }

  public ExtendedDataItem(long schemaDataId, String name, String displayName, String value, int dataType) {
    this.schemaDataId = schemaDataId;
    this.name = name;
    this.displayName = displayName;
    this.value = value;
    this.dataType = dataType;
  }

  /**
   * Copies the schema field's id, name, display name, type and options and starts with an empty
   * value, so hasValue stays false until a value is set.
   */
  public ExtendedDataItem(SchemaDataItem schemaDataItem) {
    this.schemaDataId = schemaDataItem.getId();
    this.name = schemaDataItem.getName();
    this.displayName = schemaDataItem.getDisplayName();
    this.value = "";
    this.dataType = schemaDataItem.getDataType();
    this.options = schemaDataItem.getOptions();
  }

  public long getSchemaDataId() {
    return schemaDataId;
  }

  /**
   * Both this int overload and the long one below assign the same field; a call with an int
   * argument binds here.
   */
  public void setSchemaDataId(int schemaDataId) {
    this.schemaDataId = schemaDataId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * Whitespace-only names count as missing; hasValue applies the same rule to the value.
   */
  public boolean hasName() {
    return this.name != null && this.name.trim().length() > 0;
  }

  public String getDisplayName() {
    return displayName;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getValue() {
    return value;
  }

  public boolean hasValue() {
    return this.value != null && this.value.trim().length() > 0;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public int getDataType() {
    return dataType;
  }

  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  public void setSchemaDataId(long schemaDataId) {
    this.schemaDataId = schemaDataId;
  }

  public String getOptions() {
    return options;
  }

  public void setOptions(String options) {
    this.options = options;
  }

  /**
   * Returns null when no options are stored, since Gson gives null for null input.
   */
  public List<String> getOptionsList() {
    Gson gson = new Gson();
    Type listType = new TypeToken<List<String>>() {
    }.getType();
    return gson.fromJson(this.options, listType);
  }

  public void setOptionsList(List<String> options) {
    Gson gson = new Gson();
    this.options = gson.toJson(options);
  }


}
