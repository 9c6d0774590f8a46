// Stand-in for Google Play services' TileProvider: hands out the tile image for x, y and zoom; NO_TILE means that there is none.
package com.google.android.gms.maps.model;

public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
