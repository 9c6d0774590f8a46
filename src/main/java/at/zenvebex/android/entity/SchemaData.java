package at.zenvebex.android.entity;

import java.util.ArrayList;
import java.util.List;

public class SchemaData {

  private List<SchemaDataItem> items = new ArrayList<SchemaDataItem>();

  /**
   * Add SchemaDataItem.
   * 
   * @param item
   */
  public void add(SchemaDataItem item) {
    items.add(item);
  }

  /**
   * Get SchemaDataItem by index position.
   * 
   * @param index
   * @return
   */
  public SchemaDataItem get(int index) {
    return items.get(index);
  }

  /**
   * Get SchemaDataItem by name.
   * 
   * @param name
   * @return
   */
  public SchemaDataItem get(String name) {
    // Returns the first item with this name, or null. Every item needs a non-null name, or equals
    // throws here.
    for (SchemaDataItem item : items) {
      if (item.getName().equals(name)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Get items size.
   * 
   * @return
   */
  public int size() {
    return items.size();
  }

  /**
   * Clear all items.
   */
  public void clear() {
    items.clear();
  }

  /**
   * Remove SchemaDataItem by index position.
   * 
   * @param index
   */
  public void remove(int index) {
    items.remove(index);
  }

  /**
   * Remove by schema name.
   * 
   * @param name
   */
  public void remove(String name) {
    for (SchemaDataItem item : items) {
      if (item.getName().equals(name)) {
        // Only the first match is removed. The break stops the loop right after the list changes,
        // so iteration never continues over the modified list.
        items.remove(item);
        break;
      }
    }
  }

  
}
