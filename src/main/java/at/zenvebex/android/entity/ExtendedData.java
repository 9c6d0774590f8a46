/*
 * Keeps an ordered list of name/value items and moves it between several forms: Gson JSON (the
 * string constructor, parser and toString), an HTML table inside a description
 * (parserDescription), and KML output as text (toKMLString) or as DOM elements (createElements).
 * All of these read or fill the same dataItems list, so the parsing methods either add to it or
 * replace what is already there. Lookups by name walk the list in order and act on the first
 * match. Names may repeat, since add does not check for duplicates.
 */
package at.zenvebex.android.entity;

import at.zenvebex.gpx.data.GPXBaseEntity;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import unnamed.ExtendedDataItemListType;
import unnamed.ExtendedDataItemListParseType;

public class ExtendedData {
    public static final String RATING = "rating";
    public static final String LINK = "link";
    public static final String PICTURES = "pictures";
    public static final String NOTES = "notes";
    /**
     * This is the backing list. The JSON constructor and parser may swap in the list that Gson
     * returns instead of filling the existing one.
     */
    private List<ExtendedDataItem> dataItems;
    private Gson gson;

    public ExtendedData() {
        super();
        dataItems = new ArrayList<ExtendedDataItem>();
        gson = new Gson();
    }

    /**
     * Parse errors are swallowed, and the item list then stays empty.
     */
    public ExtendedData(String json) {
        gson = new Gson();
        dataItems = new ArrayList<ExtendedDataItem>();
        try {
            // The Type from ExtendedDataItemListType tells Gson which list to build. A null or
            // empty json makes fromJson return null, so the empty list created just above is kept.
            Type listType = new ExtendedDataItemListType(this).getType();
            List<ExtendedDataItem> parsed = gson.fromJson(json, listType);
            if (parsed != null)
                dataItems = parsed;
        } catch (Exception ex) {
        }
    }

    /**
     * Adds items from the first table found in the cleaned HTML. It returns true whenever a table
     * was found, even if no row produced an item, and false when there is no table or cleaning
     * throws; items added before an exception stay in the list.
     */
    public boolean parserDescription(String description) {
        CleanerProperties props = new CleanerProperties();
        props.setTranslateSpecialEntities(true);
        props.setTransResCharsToNCR(true);
        props.setOmitComments(true);
        HtmlCleaner cleaner = new HtmlCleaner(props);
        boolean isValid = false;
        try {
            TagNode node = cleaner.clean(description);
            node = node.findElementByName("table", true);
            if (node != null) {
                TagNode[] trs = node.getElementsByName("tr", true);
                if (trs != null && trs.length > 0) {
                    // Two rows: header row holds the names, second row the values
                    if (trs.length == 2 && trs[1].getElementsByName("td", true).length > 2) {
                        // Header names come from td cells, or from th cells when the first row has
                        // no td. Pairs are built only when the counts match, e.g. 3 th and 3 td
                        // give 3 items, but 3 th and 4 td give none.
                        TagNode[] th = trs[0].getElementsByName("td", true);
                        TagNode[] td = trs[1].getElementsByName("td", true);
                        if (th.length == 0)
                            th = trs[0].getElementsByName("th", true);
                        if (th.length > 0 && td.length == th.length) {
                            for (int i = 0, ct = th.length; i < ct; i++) {
                                // Names are trimmed but values keep their whitespace, and a header
                                // with a blank name adds no item.
                                String name = th[i].getText().toString().trim();
                                String value = td[i].getText().toString();
                                if (!name.equals(""))
                                    add(new ExtendedDataItem(name, value));
                            }
                        }
                    } else {
                        // One name/value pair per row
                        for (int i = 0, ct = trs.length; i < ct; i++) {
                            // Only the first two cells of a row are read and any extra cells are
                            // ignored. A row with fewer than two td cells is tried again with its
                            // th cells.
                            TagNode[] tds = trs[i].getElementsByName("td", true);
                            if (tds != null && tds.length > 1) {
                                String name = tds[0].getText().toString().trim();
                                String value = tds[1].getText().toString();
                                if (!name.equals(""))
                                    add(new ExtendedDataItem(name, value));
                            } else {
                                tds = trs[i].getElementsByName("th", true);
                                if (tds != null && tds.length > 1) {
                                    String name = tds[0].getText().toString().trim();
                                    String value = tds[1].getText().toString();
                                    if (!name.equals(""))
                                        add(new ExtendedDataItem(name, value));
                                }
                            }
                        }
                    }
                }
                // This is reached for any table found, including one with no rows at all.
                isValid = true;
            }
        } catch (Exception ex) {
        }

        return isValid;
    }

    /**
     * The items are cleared first, so a null, empty or unparsable json leaves the list empty. The
     * target type comes from ExtendedDataItemListParseType rather than the constructor's type.
     */
    public void parser(String json) {
        dataItems.clear();
        try {
            Type listType = new ExtendedDataItemListParseType(this).getType();
            List<ExtendedDataItem> parsed = gson.fromJson(json, listType);
            if (parsed != null)
                dataItems = parsed;
        } catch (Exception e) {
        }
    }

    public void add(ExtendedDataItem dataItem) {
        dataItems.add(dataItem);
    }

    public ExtendedDataItem get(int index) {
        return dataItems.get(index);
    }

    /**
     * Returns the first item whose name equals the argument, or null if there is none. Every item
     * in the list needs a non-null name here, because equals is called on it.
     */
    public ExtendedDataItem get(String name) {
        for (ExtendedDataItem dataItem : dataItems) {
            if (dataItem.getName().equals(name))
                return dataItem;
        }
        return null;
    }

    public int size() {
        return dataItems.size();
    }

    public void clear() {
        dataItems.clear();
    }

    /**
     * Keeps only items whose name and value are both non-blank after trimming, in their original
     * order. The same list object is refilled, so holders of getDataItemList see the result.
     */
    public void clearEmptyItem() {
        List<ExtendedDataItem> emptyList = new ArrayList<ExtendedDataItem>();
        for (ExtendedDataItem dataItem : dataItems) {
            if (dataItem.hasValue() && dataItem.hasName())
                emptyList.add(dataItem);
        }
        dataItems.clear();
        dataItems.addAll(emptyList);
    }

    public void remove(int index) {
        dataItems.remove(index);
    }

    /**
     * Removes only the first item with this name, and later duplicates stay. Returning right after
     * the removal stops the loop before its iterator moves on over the changed list.
     */
    public void remove(String name) {
        for (ExtendedDataItem dataItem : dataItems) {
            if (dataItem.getName().equals(name)) {
                dataItems.remove(dataItem);
                return;
            }
        }
    }

    public boolean containsKey(String name) {
        for (ExtendedDataItem dataItem : dataItems) {
            if (dataItem.getName().equals(name))
                return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // The options field of each item is transient, so Gson leaves it out of this JSON.
        return gson.toJson(dataItems);
    }

    /**
     * Names are escaped for the attribute; display name and value are wrapped in CDATA. A null or
     * empty display name omits the displayName element.
     */
    public String toKMLString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\t\t<ExtendedData>\n");
        for (ExtendedDataItem dataItem : dataItems) {
            sb.append("\t\t\t<Data name=\"");
            // String.valueOf turns a null name into the text null before it is escaped.
            sb.append(GPXBaseEntity.escape(String.valueOf(dataItem.getName())));
            sb.append("\">\n");
            if (dataItem.getDisplayName() != null && dataItem.getDisplayName().length() > 0) {
                sb.append("\t\t\t\t<displayName><![CDATA[");
                sb.append(dataItem.getDisplayName());
                sb.append("]]></displayName>\n");
            }
            sb.append("\t\t\t\t<value><![CDATA[");
            // A null value is written as the text null inside the CDATA section.
            sb.append(dataItem.getValue());
            sb.append("]]></value>\n");
            sb.append("</Data>\n");
        }
        sb.append("</ExtendedData>\n");
        return sb.toString();
    }

    /**
     * Builds the same structure as toKMLString, but as DOM nodes appended to parent, with plain
     * text nodes instead of CDATA. The displayName element is added only when it is non-empty.
     */
    public void createElements(Document doc, Element parent) {
        Element extendedData = doc.createElement("ExtendedData");
        for (ExtendedDataItem dataItem : dataItems) {
            Element data = doc.createElement("Data");
            data.setAttribute("name", dataItem.getName());
            Element displayName;
            if (dataItem.getDisplayName() != null && dataItem.getDisplayName().length() > 0) {
                displayName = doc.createElement("displayName");
                displayName.appendChild(doc.createTextNode(dataItem.getDisplayName()));
                data.appendChild(displayName);
            }
            Element value = doc.createElement("value");
            value.appendChild(doc.createTextNode(dataItem.getValue()));
            data.appendChild(value);
            extendedData.appendChild(data);
        }
        parent.appendChild(extendedData);
    }

    /**
     * Returns the live backing list, so any change the caller makes affects this object.
     */
    public List<ExtendedDataItem> getDataItemList() {
        return dataItems;
    }

    /**
     * Replaces the backing list with the caller's list, so later add, remove and clear calls act
     * on that list.
     */
    public void setDataItemList(List<ExtendedDataItem> dataItems) {
        this.dataItems = dataItems;
    }


}
