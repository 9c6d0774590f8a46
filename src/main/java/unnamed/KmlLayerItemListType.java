/*
 * The subclass fixes the type argument, which erasure would otherwise lose, so getType() yields
 * List<KmlLayerItem> for Gson.
 */
package unnamed;

import at.zenvebex.android.entity.KmlLayerItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type of a list of KmlLayerItem, as KmlLayerItemUtils.loadFromFile (kmllayer.json) reads it from JSON.
 */
public class KmlLayerItemListType extends TypeToken<List<KmlLayerItem>> {

    public KmlLayerItemListType() {
    }
}
