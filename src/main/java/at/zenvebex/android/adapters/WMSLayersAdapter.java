/*
 * Shows WMS entries in an expandable list. Each row of the group cursor becomes a group header,
 * and its children come from a second cursor that KMLHelper returns for that row's _id. Group and
 * child views are bound from the same columns (wms_layer_title, wms_layer_abstract, wms_display).
 * The header also carries a clickable toggle image tagged with the row id. A
 * WMSGroupCheckboxClickListener registered on the adapter is exposed through a static getter so
 * code outside the adapter can reach it.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.data.KMLHelper;

import unnamed.WMSGroupCheckboxClickHandler;

public class WMSLayersAdapter extends CursorTreeAdapter {

	private final Context context;
	private final KMLHelper kmlHelper;
	private LayoutInflater inflater;
	private WMSGroupCheckboxClickListener checkboxClickListener;
	
	public WMSLayersAdapter(final Context context, final Cursor c, final KMLHelper kmlHelper, final boolean autoRequery) {
		super(c, context, autoRequery);		
		this.kmlHelper = kmlHelper;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	@Override
	protected Cursor getChildrenCursor(final Cursor c) {
		// Returning null tells CursorTreeAdapter that the group has no children, which covers a
		// missing helper or an empty group cursor. Otherwise the cursor is positioned on the group
		// row, and its _id selects the children.
		if (kmlHelper == null || c == null || c.getCount() <= 0) {
			return null;
		} else {
			return kmlHelper.getWMSLayer(c.getLong(c.getColumnIndex("_id")));
		}
	}
	
	@Override
	protected View newGroupView(final Context context, final Cursor c, boolean isExpanded, final ViewGroup parent) {
		return inflater.inflate(R.layout.wms_layer_group, null);
	}
	
	@Override
	protected void bindGroupView(final View view, final Context context, final Cursor c, boolean isExpanded) {
		if (view == null) return;
		// An empty cursor hides the header instead of leaving stale values in it. The child binder
		// below follows the same rule.
		if (c == null || c.getCount() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			TextView abs = (TextView) view.findViewById(R.id.wms_layer_abstract);
			TextView title = (TextView) view.findViewById(R.id.wms_layer_title);
			ImageView expanded = (ImageView) view.findViewById(R.id.image_expanded);
			ImageView enabled = (ImageView) view.findViewById(R.id.layer_enabled);
			
			if (isExpanded) {
				expanded.setImageResource(R.drawable.ic_action_navigation_expand);
			} else {
				expanded.setImageResource(R.drawable.ic_action_navigation_collapse);
			}

			
			if (!c.isNull(c.getColumnIndex("wms_layer_title"))) {
				title.setText(c.getString(c.getColumnIndex("wms_layer_title")));
			} else {
				title.setText("");
			}
			// The abstract line is hidden when the column is null or empty, so a layer with no
			// description takes only the title's height.
			if (c.isNull(c.getColumnIndex("wms_layer_abstract")) || c.getString(c.getColumnIndex("wms_layer_abstract")).equals("")) {
				abs.setVisibility(View.GONE);
			} else {
				abs.setVisibility(View.VISIBLE);
				abs.setText(c.getString(c.getColumnIndex("wms_layer_abstract")));				
			}
			
			// Only a stored wms_display of exactly 1 shows as checked; any other value, such as 0
			// or 2, shows as unchecked.
			if (c.getInt(c.getColumnIndex("wms_display")) == 1) {
				enabled.setImageResource(R.drawable.ic_toggle_check);
			} else {
				enabled.setImageResource(R.drawable.ic_toggle_uncheck);
			}
			// The row _id, boxed as a Long, is set as the tag on the toggle image so the click
			// handler can read it from the clicked view. A fresh handler wrapping this adapter is
			// attached on each bind.
			enabled.setTag(c.getLong(c.getColumnIndex("_id")));
			enabled.setOnClickListener(new WMSGroupCheckboxClickHandler(this));
		}		
	}
	
	@Override
	protected View newChildView(final Context context, final Cursor c, final boolean isLastChild, final ViewGroup parent) {
		return inflater.inflate(R.layout.wms_layer, null);
	}
	
	@Override
	protected void bindChildView(View view, Context context, Cursor c, boolean isLastChild) {
		if (view == null) return;
		if (c == null || c.getCount() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			TextView abs = (TextView) view.findViewById(R.id.wms_child_abstract);
			TextView title = (TextView) view.findViewById(R.id.wms_child_title);
			ImageView enabled = (ImageView) view.findViewById(R.id.wms_child_enabled);
			
			if (!c.isNull(c.getColumnIndex("wms_layer_title"))) {
				title.setText(c.getString(c.getColumnIndex("wms_layer_title")));
			} else {
				title.setText("");
			}
			if (c.isNull(c.getColumnIndex("wms_layer_abstract")) || c.getString(c.getColumnIndex("wms_layer_abstract")).equals("")) {
				abs.setVisibility(View.GONE);
			} else {
				abs.setVisibility(View.VISIBLE);
				abs.setText(c.getString(c.getColumnIndex("wms_layer_abstract")));				
			}
			// Children use the small toggle drawables and get no click handler here, so their
			// state is display-only.
			if (c.getInt(c.getColumnIndex("wms_display")) == 1) {
				enabled.setImageResource(R.drawable.ic_toggle_check_small);
			} else {
				enabled.setImageResource(R.drawable.ic_toggle_uncheck_small);
			}			
		}		
	}
	
	public void setWmsGroupCheckboxClickListener(WMSGroupCheckboxClickListener l) {
		checkboxClickListener = l;
	}
	
	/**
	 * Returns the listener last set through setWmsGroupCheckboxClickListener, or null if none was
	 * set.
	 */
	public static WMSGroupCheckboxClickListener getCheckboxClickListener(WMSLayersAdapter adapter) {
		return adapter.checkboxClickListener;
	}

	public static interface WMSGroupCheckboxClickListener {
		public void onCheckboxClick(Long wms_id);
	}
}
