/*
 * Subclassing TypeToken keeps the generic List<MapGroup> type at runtime, which Gson needs to
 * build typed list elements.
 */
package unnamed;

import at.zenvebex.map.MapGroup;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type of a list of MapGroup, as Utils.getJsonObjectFromRaw (the offline map catalogue) reads it from JSON.
 */
public class MapGroupListToken extends TypeToken<List<MapGroup>> {

    public MapGroupListToken() {
    }
}
