/*
 * TypeToken subclass whose generic superclass carries List<ExtendedDataItem>, which Gson reads in
 * spite of erasure; the constructor does nothing with its argument.
 */
package unnamed;

import at.zenvebex.android.entity.ExtendedData;
import at.zenvebex.android.entity.ExtendedDataItem;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson type of a list of ExtendedDataItem, as ExtendedData.parser reads it from JSON.
 */
public class ExtendedDataItemListParseType extends TypeToken<List<ExtendedDataItem>> {

    public ExtendedDataItemListParseType(ExtendedData extendedData) {
    }
}
