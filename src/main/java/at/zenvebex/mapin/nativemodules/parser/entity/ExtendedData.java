/*
 * Keeps an ordered list of name/value items for a feature and converts it between three forms: a
 * JSON array read and written with Gson, an HTML table parsed out of a description, and KML output
 * as text or as DOM elements. Lookups by name scan the list and act on the first match, so
 * duplicate names are allowed but only the first is found, tested or removed. Both JSON loaders
 * fall back to an empty list when the input is malformed or yields null, so the list is non-null
 * after either constructor.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

import at.zenvebex.gpx.data.GPXBaseEntity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExtendedData {
  public static final String LINK = "link";
  public static final String PICTURES = "pictures";
  public static final String NOTES = "notes";
  public static final String RATING = "rating";
  private static final String TAG = "ExtendedData";
  /**
   * Backing list used by every method; getDataItemList returns this same reference, so changes
   * made by callers show up here.
   */
  private List<ExtendedDataItem> dataItemList;

  private Gson gson;

  public ExtendedData() {
    this.dataItemList = new ArrayList<>();
    gson = new Gson();
  }

  /**
   * Builds the list from a JSON array of items; a parse exception or a null result from Gson
   * leaves an empty list instead.
   */
  public ExtendedData(String data) {
    gson = new Gson();
    try {
      Type listType = new TypeToken<List<ExtendedDataItem>>() {
      }.getType();
      this.dataItemList = gson.fromJson(data, listType);
    } catch (Exception ignored) {
    }
    if (this.dataItemList == null) {
      this.dataItemList = new ArrayList<>();
    }
  }

  /**
   * Appends key/value pairs from the first table in an HTML description. Returns true whenever a
   * table is found, even if no pair was added, and false when there is no table or parsing throws.
   * A two-row table with more than two cells in its second row is read as a row of names over a
   * row of values; any other table is read row by row from its first two td cells, or from th
   * cells when a row has fewer than two td cells.
   */
  public boolean parserDescription(String descriptionValue) {
    CleanerProperties props = new CleanerProperties();

// set some properties to non-default values

    props.setTranslateSpecialEntities(true);
    props.setTransResCharsToNCR(true);
    props.setOmitComments(true);

// do parsing
    HtmlCleaner cleaner = new HtmlCleaner(props);
    try {
      TagNode rootNode = cleaner.clean(descriptionValue);
      TagNode table = rootNode.findElementByName("table", true);
      if (table != null) {
        TagNode[] rows = table.getElementsByName("tr", true);
        if (rows != null && rows.length > 0) {

          // Example: rows [Name, Height, Type] over [Peak, 1200, summit] yield three items, while
          // a two-row table with only two value cells goes to the row-by-row branch, where each
          // row gives one pair.
          if (rows.length == 2 && rows[1].getElementsByName("td", true).length > 2) {

            TagNode[] name = rows[0].getElementsByName("td", true);
            TagNode[] value = rows[1].getElementsByName("td", true);

            // Header rows may use th instead of td, so th cells are taken when the first row has
            // no td cells.
            if (name.length == 0) {
              name = rows[0].getElementsByName("th", true);
            }
            // Names and values are paired by position, so both rows must have the same cell count;
            // otherwise this table adds nothing.
            if (name.length > 0 && value.length == name.length) {
              int length = name.length;
              for (int i = 0; i < length; i++) {
                // Only the key is trimmed; the value text keeps its whitespace.
                String key = name[i].getText().toString().trim();
                String val = value[i].getText().toString();

                // Cells whose key is blank after trimming are dropped.
                if (!key.equals("")) {
                  add(new ExtendedDataItem(key, val));
                }
              }
            }
          } else {

            // Each row gives at most one pair from its first two cells; extra cells are ignored.
            for (TagNode row : rows) {
              TagNode[] cell = row.getElementsByName("td", true);
              if (cell != null && cell.length > 1) {
                String key = cell[0].getText().toString().trim();
                String valueString = cell[1].getText().toString();

                if (!key.equals("")) {
                  add(new ExtendedDataItem(key, valueString));
                }


              } else {
                cell = row.getElementsByName("th", true);
                if (cell != null && cell.length > 1) {
                  String key = cell[0].getText().toString().trim();
                  String valueString = cell[1].getText().toString();

                  if (!key.equals("")) {
                    add(new ExtendedDataItem(key, valueString));
                  }
                }
              }
            }

          }
        }
        // Reached as soon as a table exists, however many items were added.
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  /**
   * Replaces the items with those decoded from a JSON array. The old list object is cleared first,
   * so after a parse exception the result is an empty list, and a list obtained earlier from
   * getDataItemList is emptied too. A null result is also turned into an empty list.
   */
  public void parser(String extendedData) {

    dataItemList.clear();

    try {
      Type listType = new TypeToken<List<ExtendedDataItem>>() {
      }.getType();
      dataItemList = gson.fromJson(extendedData, listType);
      if (dataItemList == null) {
        dataItemList = new ArrayList<>();
      }
    } catch (Exception e) {
      // ignored
    }
  }


  /**
   * No check for an existing item of the same name, so duplicates can pile up.
   */
  public void add(ExtendedDataItem item) {
    dataItemList.add(item);
  }

  public ExtendedDataItem get(int index) {
    return dataItemList.get(index);
  }

  public ExtendedDataItem get(String extendedName) {
    for (ExtendedDataItem item : dataItemList) {
      if (item.getName().equals(extendedName)) {
        return item;
      }
    }
    return null;
  }

  public int size() {
    return dataItemList.size();
  }

  public void clear() {
    dataItemList.clear();
  }

  /**
   * Keeps only items whose name and value are both non-blank after trimming, in their order, and
   * refills the same list object.
   */
  public void clearEmptyItem() {
    List<ExtendedDataItem> tmpDataItemList = new ArrayList<>();
    for (ExtendedDataItem item : dataItemList) {
      if (item.hasValue() && item.hasName()) {
        tmpDataItemList.add(item);
      }
    }
    dataItemList.clear();
    dataItemList.addAll(tmpDataItemList);
  }

  public void remove(int index) {
    dataItemList.remove(index);
  }

  /**
   * Removes only the first item with this name; breaking right after the removal also stops
   * iterating a list that has just been changed.
   */
  public void remove(String key) {
    for (ExtendedDataItem item : dataItemList) {
      if (item.getName().equals(key)) {
        dataItemList.remove(item);
        break;
      }
    }
  }

  public boolean containsKey(String key) {
    for (ExtendedDataItem item : dataItemList) {
      if (item.getName().equals(key)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    // Produces the same JSON array form that the string constructor and parser read.
    return gson.toJson(dataItemList);
  }

  /**
   * get all element of ExtendedData as String
   *
   * @return extended data to string
   */
  public String toKMLString() {
    // Values and display names are wrapped in CDATA so markup inside them is not parsed; the name
    // attribute is escaped for XML.
    StringBuilder sb = new StringBuilder();

    sb.append("\t\t<ExtendedData>\n");
    for (ExtendedDataItem item : dataItemList) {
      // String.valueOf turns a null name into the text null before it is escaped.
      sb.append("\t\t\t<Data name=\"").append(GPXBaseEntity.escape(String.valueOf(item.getName()))).append("\">\n");
      if (item.getDisplayName() != null && item.getDisplayName().length() > 0) {
        sb.append("\t\t\t\t<displayName><![CDATA[").append(item.getDisplayName()).append("]]></displayName>\n");
      }
      // The value is always written, and a null value is appended as the text null inside the
      // CDATA section.
      sb.append("\t\t\t\t<value><![CDATA[").append(item.getValue()).append("]]></value>\n").append("</Data>\n");
    }
    sb.append("</ExtendedData>\n");
    return sb.toString();
  }

  /**
   * Builds the same structure as toKMLString out of DOM nodes and appends one ExtendedData element
   * to the placemark, even when the list is empty. Text nodes are escaped when the document is
   * serialised, so no CDATA is used here.
   */
  public void createElements(Document xmlDoc, Element placemark) {
    Element extendedData = xmlDoc.createElement("ExtendedData");
    Element data;
    for (ExtendedDataItem item : dataItemList) {
      data = xmlDoc.createElement("Data");
      data.setAttribute("name", item.getName());
      if (item.getDisplayName() != null && item.getDisplayName().length() > 0) {
        Element displayName = xmlDoc.createElement("displayName");
        displayName.appendChild(xmlDoc.createTextNode(item.getDisplayName()));
        data.appendChild(displayName);
      }
      Element value = xmlDoc.createElement("value");
      value.appendChild(xmlDoc.createTextNode(item.getValue()));
      data.appendChild(value);
      extendedData.appendChild(data);

    }
    placemark.appendChild(extendedData);
  }

  public List<ExtendedDataItem> getDataItemList() {
    return dataItemList;
  }

  /**
   * Stores the given list by reference, so later changes through either side are shared.
   */
  public void setDataItemList(List<ExtendedDataItem> dataItemList) {
    this.dataItemList = dataItemList;
  }
}
