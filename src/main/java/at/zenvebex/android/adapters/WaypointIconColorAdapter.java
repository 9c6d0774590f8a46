/*
 * Supplies a fixed palette of ten pin colors, read from resources in the constructor, as square
 * 48dp image tiles for a grid or list. Each tile is painted from its color and tagged with the
 * palette value, so a selection can be read back from the view.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import at.zenvebex.android.R;
import at.zenvebex.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WaypointIconColorAdapter extends BaseAdapter {

	private final Context context;
	private final int iconSize;
	private final List<Integer> colors;

	public WaypointIconColorAdapter(final Context context) {
		super();
		this.context = context;
		// dp2px turns 48dp into pixels for the current screen density, so tiles keep the same
		// physical size on every device.
		this.iconSize = (int) Utils.dp2px(this.context, 48);
		this.colors = new ArrayList<Integer>();
		this.colors.add(this.context.getResources().getColor(R.color.pin_blue));
		this.colors.add(this.context.getResources().getColor(R.color.pin_green));
		this.colors.add(this.context.getResources().getColor(R.color.pin_orange));
		this.colors.add(this.context.getResources().getColor(R.color.pin_red));
		this.colors.add(this.context.getResources().getColor(R.color.pin_purple));
		this.colors.add(this.context.getResources().getColor(R.color.pin_turquoise));
		this.colors.add(this.context.getResources().getColor(R.color.pin_yellow));
		this.colors.add(this.context.getResources().getColor(R.color.pin_white));
		this.colors.add(this.context.getResources().getColor(R.color.pin_pink));
		this.colors.add(this.context.getResources().getColor(R.color.pin_lightgrey));
	}

	@Override
	public int getCount() {
		return this.colors.size();
	}

	@Override
	public Object getItem(int position) {
		return this.colors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = null;
		
		// A recycled view is reused as it is and only recolored, because its size and scale type
		// were already set when it was created.
		if (convertView == null) {
			view = new ImageView(this.context);
			view.setLayoutParams(new AbsListView.LayoutParams(this.iconSize, this.iconSize));
			view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		} else {
			view = (ImageView) convertView;
		}
		
		// The tag keeps the unmodified palette integer, while the background is set from a value
		// derived from it.
		view.setTag(this.colors.get(position));
		view.setBackgroundColor(this.colors.get(position) - 16777216);
		
		return view;
	}
	
}
