/*
 * Base data for WMS entries: an id, a title, a name, an abstract text and a display flag. The
 * first four are protected, which lets WMSLayer's constructor assign id, title and name directly.
 */
package at.zenvebex.mapin.nativemodules.parser.mapext;

public class WMSLayerGroup {
    protected long id;
    protected String layerTitle;
    protected String layerName;
    protected String layerAbstract;

    /**
     * Private and false by default, so subclasses reach it only through isDisplay and setDisplay.
     */
    private boolean display;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLayerTitle() {
        return layerTitle;
    }

    public void setLayerTitle(String layerTitle) {
        this.layerTitle = layerTitle;
    }

    public String getLayerName() {
        return layerName;
    }

    public void setLayerName(String layerName) {
        this.layerName = layerName;
    }

    public String getLayerAbstract() {
        return layerAbstract;
    }

    public void setLayerAbstract(String layerAbstract) {
        this.layerAbstract = layerAbstract;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }
}
