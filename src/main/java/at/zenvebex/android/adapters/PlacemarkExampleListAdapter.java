/*
 * Shows a fixed expandable list: one "Example" group with three placemark examples as children.
 * Each child row takes its title and description from the examples entry at its child position. It
 * shows a generic pin icon rendered from an SVG resource with secondaryColor. The icon is disabled
 * and not clickable, so it only displays. The constructor reads the colors and the default pin
 * preference once.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.androidsvg.SVG;

import java.util.List;

import unnamed.PlacemarkViewHolder2;

public class PlacemarkExampleListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<String[]> examples;
	/**
	 * This holds the zenvebex_secondary color, while secondaryColor below holds zenvebex_primary.
	 */
	private final Integer primaryColor;
	private Integer secondaryColor;
	private String defaultPinIcon;

	public PlacemarkExampleListAdapter(Context context, List<String[]> examples) {
		this.context = context;
		this.examples = examples;
		
		primaryColor = context.getResources().getColor(R.color.zenvebex_secondary);
		secondaryColor = context.getResources().getColor(R.color.zenvebex_primary);
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

		// Falls back to the markerDefaultPin string when the preference is unset.
		defaultPinIcon = sharedPref.getString("pref_default_pin_icon", context.getString(R.string.markerDefaultPin));
	}
	
    @Override
	public boolean hasStableIds() {
        return false;
    }

    @Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
	@Override
	public int getGroupCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Fixed at 3, so examples must hold at least three entries, each with at least two
		// strings, or getChildView throws.
		return 3;
	}

	@Override
	public String getGroup(int groupPosition) {
		return "Example";
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// The row data is read straight from examples in getChildView, not through this method.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view = convertView;
		// A header is inflated only when there is no recycled view, and a recycled view is
		// returned unchanged.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.offline_maps_group, null);
			return view;
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		PlacemarkViewHolder2 placemarkViewHolder;
		// Only childPosition picks the entry, since there is one group.
		final String[] example = examples.get(childPosition);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.poi_list_item, null);
			placemarkViewHolder = new PlacemarkViewHolder2(this);
			placemarkViewHolder.title = (TextView) convertView
					.findViewById(R.id.poi_title);
			placemarkViewHolder.description = (TextView) convertView
					.findViewById(R.id.poi_description);
			placemarkViewHolder.icon = (ImageView) convertView
					.findViewById(R.id.poi_icon);
			convertView.setTag(placemarkViewHolder);
			
		} else {
			placemarkViewHolder = (PlacemarkViewHolder2) convertView.getTag();
		}
		
		placemarkViewHolder.title.setText(example[0]);
		placemarkViewHolder.description.setText(example[1]);
		placemarkViewHolder.description.setVisibility(View.VISIBLE);
		// Background, enabled, clickable and icon background are reset on every bind, so recycled
		// rows look the same as new ones.
		convertView.setBackgroundResource(R.drawable.box);
		placemarkViewHolder.icon.setEnabled(false);
		placemarkViewHolder.icon.setClickable(false);
		placemarkViewHolder.icon.setBackgroundResource(android.R.color.transparent);
		
		// getDimension returns pixels as a float, and the cast drops the fraction.
		int padding = (int) context.getResources().getDimension(R.dimen.size_pin_icon_padding);
		Bitmap bitmap = null;
		// A rendering failure is ignored, so the icon keeps whatever drawable it already had.
		try {
			bitmap = SVG.getFromResource(context, R.raw.ic_pin_generic, secondaryColor).renderBitmap();
		} catch (Exception e) {
			
		}
		if (bitmap != null) {
			placemarkViewHolder.icon.setImageDrawable(new BitmapDrawable(context.getResources(), bitmap));
		}
		// Padding is applied whether or not the bitmap was rendered.
		placemarkViewHolder.icon.setPadding(padding, padding, padding, padding);
		
		return convertView;
	}
	
}
