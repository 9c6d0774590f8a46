// Stand-in for Google Play services' TileOverlay: a tile layer on the GoogleMap stand-in (nothing is drawn); a run can read back its provider and ask it for tiles, and remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class TileOverlay {
    private final Collection<TileOverlay> map;
    private final TileProvider tileProvider;
    private boolean fadeIn;
    private float zIndex;

    /** Made by GoogleMap.addTileOverlay; map is the map's list of tile overlays, which holds this one. */
    public TileOverlay(TileOverlayOptions options, Collection<TileOverlay> map) {
        this.map = map;
        tileProvider = options.getTileProvider();
        // Z-index is left at 0 here; Play services takes it from the options.
        fadeIn = options.getFadeIn();
    }

    public void remove() {
        map.remove(this);
    }

    /** Nothing is cached here, so there is nothing to clear. */
    public void clearTileCache() {
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }

    public boolean getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
