/*
 * TypeToken subclass whose generic superclass gives Gson the type List<String> at runtime.
 */
package unnamed;

import at.zenvebex.android.adapters.MetadataAdapter;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type of an option list row's options: a JSON list of strings.
 */
public class OptionsTypeToken extends TypeToken<List<String>> {
    public OptionsTypeToken(MetadataAdapter adapter) {
    }
}
