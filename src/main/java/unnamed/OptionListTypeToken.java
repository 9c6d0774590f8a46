/*
 * TypeToken subclass whose generic superclass gives Gson the type List<String> at runtime.
 */
package unnamed;

import at.zenvebex.android.fragments.MetadataDialog;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Type of a schema field's option list, stored as a JSON array of strings.
 */
public class OptionListTypeToken extends TypeToken<List<String>> {
	public OptionListTypeToken(MetadataDialog dialog) {
	}
}
