/*
 * Called by DataItemSaveClickListener only after putSchema returned a positive id.
 */
package unnamed;

import at.zenvebex.android.entity.SchemaDataItem;

/**
 * Told when MetadataDialog's schema field editor has stored a field.
 */
public interface DataItemEditorListener {
	void onSaved(SchemaDataItem item);
}
