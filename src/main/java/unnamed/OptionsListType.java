/*
 * TypeToken subclass whose generic superclass gives Gson the type List<String> at runtime.
 */
package unnamed;

import at.zenvebex.android.entity.ExtendedDataItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type of a list of String, as ExtendedDataItem.getOptionsList reads it from JSON.
 */
public class OptionsListType extends TypeToken<List<String>> {

    public OptionsListType(ExtendedDataItem item) {
    }
}
