/*
 * Bounded string map used as a lookup cache.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of the MapQuest (Nominatim) search answers (raw JSON by query text). It keeps the
 * most recently used entries and drops the least recently used one beyond its size.
 */
public class MapquestCacheMap extends LinkedHashMap<String, String> {

    private static final int MAX_ENTRIES = 50;

    public MapquestCacheMap() {
        // Passing true orders entries by access, so a get moves the entry to the tail and the head
        // is the least recently used entry.
        super(16, 0.75f, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
        // Called after every put: at 51 entries the eldest is dropped, leaving 50.
        return size() > MAX_ENTRIES;
    }
}
