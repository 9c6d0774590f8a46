/*
 * Carries one map's catalogue data (id, title, file name, size as text and in bytes, version and
 * download links) plus transient fields for selection and download progress. Gson skips transient
 * fields when reading or writing JSON, so after parsing they hold Java defaults, false and 0,
 * until their setters are called.
 */
package at.zenvebex.map;

import java.util.List;

/**
 * One offline map of the catalogue (read by Gson from the catalogue JSON) or of the downloaded
 * list (read from offline_map_table). The download fields only live while the app runs.
 */
public class MapFile {
	private String id;
	private String title;
	private String filename;
	/**
	 * Display text, kept apart from sizeByte, which holds the byte count.
	 */
	private String size;
	/**
	 * Has no setter; its value comes from the parsed JSON, or 0 when the field is absent.
	 */
	private long sizeByte;
	private int version;
	private String versionName;
	/**
	 * Has no initializer, so it is null when the JSON has no links entry.
	 */
	private List<String> links;

	private transient boolean selected;
	private transient int versionDownloaded;
	private transient boolean downloading;
	private transient long byteDownloaded;
	private transient long downloadReference;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public long getSizeByte() {
		return sizeByte;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public List<String> getLinks() {
		return links;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getVersionDownloaded() {
		return versionDownloaded;
	}

	public void setVersionDownloaded(int versionDownloaded) {
		this.versionDownloaded = versionDownloaded;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public long getByteDownloaded() {
		return byteDownloaded;
	}

	public void setByteDownloaded(long byteDownloaded) {
		this.byteDownloaded = byteDownloaded;
	}

	public long getDownloadReference() {
		return downloadReference;
	}

	public void setDownloadReference(long downloadReference) {
		this.downloadReference = downloadReference;
	}
}
