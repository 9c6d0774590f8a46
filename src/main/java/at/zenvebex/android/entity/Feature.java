/*
 * Holds one feature row, typed as either DOCUMENT or FOLDER by the constants, and reads it from a
 * database Cursor. The constructor fills only id, parent, name, type, visibility and file id from
 * the named columns. Author, link, description, styles, region, extended data and the other
 * strings stay null until their setters are called, and open starts false. id, parent and type
 * have no setters, so the cursor row fixes them. The cursor must already be positioned on a row
 * and must have every column the constructor names.
 */
package at.zenvebex.android.entity;

import android.database.Cursor;

public class Feature {
    public final static int DOCUMENT = 1;
    public final static int FOLDER = 2;
    private long fileId = 0;
    /**
     * These are boxed Long values starting at zero, and the constructor always overwrites both
     * from the cursor.
     */
    private Long id = 0l;
    private Long parent = 0l;
    /**
     * Defaults to DOCUMENT, though the cursor constructor always replaces it with the fea_type
     * column.
     */
    private int type = DOCUMENT;
    private String name;
    private boolean visibility = false;
    private boolean open = false;
    private String author;
    private String link;
    private String address;
    private String phoneNumber;
    private String snippet;
    private String description;
    private String abstractView;

    /**
     * These string fields, like the ones above them, are never read from the cursor.
     */
    private String timePrimitive;
    private String styleUrl;
    private String styleSelector;
    private String region;
    private String metadata;

    /**
     * Kept as plain text; nothing in this class parses it.
     */
    private String extendedData;

    public Feature(Cursor kmlFeature) {
        this.id = kmlFeature.getLong(kmlFeature.getColumnIndex("_id"));
        this.parent = kmlFeature.getLong(kmlFeature.getColumnIndex("fea_parent"));
        this.name = kmlFeature.getString(kmlFeature.getColumnIndex("fea_name"));
        this.type = kmlFeature.getInt(kmlFeature.getColumnIndex("fea_type"));
        // Visibility is true only when the stored integer is exactly 1, so 0, 2 or any other value
        // reads as hidden.
        this.visibility = (kmlFeature.getInt(kmlFeature.getColumnIndex("fea_visibility")) == 1);

        // fea_file_id is read as a string first to detect a NULL column. In that case fileId keeps
        // its initial 0.
        if (kmlFeature.getString(kmlFeature.getColumnIndex("fea_file_id")) != null)
            this.fileId = kmlFeature.getLong(kmlFeature.getColumnIndex("fea_file_id"));
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public Long getId() {
        return id;
    }

    public Long getParent() {
        return parent;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAbstractView() {
        return abstractView;
    }

    public void setAbstractView(String abstractView) {
        this.abstractView = abstractView;
    }

    public String getTimePrimitive() {
        return timePrimitive;
    }

    public void setTimePrimitive(String timePrimitive) {
        this.timePrimitive = timePrimitive;
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void setStyleUrl(String styleUrl) {
        this.styleUrl = styleUrl;
    }

    public String getStyleSelector() {
        return styleSelector;
    }

    public void setStyleSelector(String styleSelector) {
        this.styleSelector = styleSelector;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getExtendedData() {
        return extendedData;
    }

    public void setExtendedData(String extendedData) {
        this.extendedData = extendedData;
    }
}
