package at.zenvebex.mapin.nativemodules.parser.entity;

import java.io.File;

public class KmlLayerItem {

    private String kmlUrl;
    private boolean selected = true;
    private boolean url;
    private String kmlFile;


    /**
     * kmlUrl must be non-null, since the url check calls startsWith on it right after it is
     * stored.
     */
    public KmlLayerItem(String kmlUrl, String kmlFile) {
        setKmlUrl(kmlUrl);
        setUrl(this.kmlUrl.startsWith("http://") || this.kmlUrl.startsWith("https://") || this.kmlUrl.startsWith("ftp://"));
        setKmlFile(kmlFile);
    }

    public String getKmlUrl() {
        return kmlUrl;
    }

    public void setKmlUrl(String kmlUrl) {
        this.kmlUrl = kmlUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isUrl() {
        return url;
    }

    public void checkIfUrl(String kmlLayer) {
        this.url = this.kmlUrl.startsWith("http://") || this.kmlUrl.startsWith("https://") || this.kmlUrl.startsWith("ftp://");
    }

    public void setUrl(boolean url) {
        this.url = url;
    }

    public String getKmlFile() {
        return kmlFile;
    }

    public void setKmlFile(String kmlFile) {
        this.kmlFile = kmlFile;
    }

    public void remove() {
        if (kmlFile != null) {
            File file = new File(kmlFile);
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }
}
