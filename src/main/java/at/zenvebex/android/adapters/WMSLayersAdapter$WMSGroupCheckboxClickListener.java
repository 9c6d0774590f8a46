package at.zenvebex.android.adapters;

/**
 * Set through setWmsGroupCheckboxClickListener; the group toggle's tag carries the row _id as a
 * Long.
 */
public interface WMSLayersAdapter$WMSGroupCheckboxClickListener {
	public void onCheckboxClick(Long wms_id);
}
