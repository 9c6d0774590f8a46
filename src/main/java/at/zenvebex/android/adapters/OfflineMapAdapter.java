/*
 * Feeds an expandable list of offline map groups, with each group's maps as its children. The
 * constructor flattens every group's maps into one list, so a child's id is its position in that
 * combined order. Rows keep their widgets in a view holder stored in the view's tag. The group
 * whose id is "other" gets a plain header, and every other group gets a header with a title, a map
 * count and an expand arrow. Each child row shows an update icon, a download percentage or a
 * download icon, depending on whether the file exists locally, is downloading or has links.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.android.utils.MapUtils;
import at.zenvebex.map.MapFile;
import at.zenvebex.map.MapGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChildViewHolder2;
import unnamed.GroupViewHolder2;

public class OfflineMapAdapter extends BaseExpandableListAdapter {
	
	private final Context context;
	private final List<MapGroup> groups;
	/**
	 * All maps of all groups in group order, built once in the constructor and used only to derive
	 * child ids.
	 */
	private final List<MapFile> files;
	private SharedPreferences preferences;
	
	public OfflineMapAdapter (Context context, List<MapGroup> groups) {
		this.context = context;
		this.groups = groups;
		// A separate list filled once, so a map added to a group afterwards is not in it and gets
		// id -1 from getChildId.
		this.files = new ArrayList<MapFile>();
		for(MapGroup group : groups) {
			for(MapFile mapFile: group.getMaps()) {
				files.add(mapFile);
			}
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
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
        return groups.size();
    }

    @Override
	public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getMaps().size();
    }

    @Override
	public MapGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
	public MapFile getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getMaps().get(childPosition);
    }

    @Override
	public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
	public long getChildId(int groupPosition, int childPosition) {
    	// Index in the flattened list, found through equals. For example, with group 0 holding 2
    	// maps and group 1 holding 3, child (1, 0) gets id 2. If two entries are equal, both get
    	// the first one's index.
    	return files.indexOf(getChild(groupPosition, childPosition));
    }

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final MapGroup group = getGroup(groupPosition);
		// The null check comes before equals, so a group without an id falls through to the titled
		// header.
		if (group.getId() != null && group.getId().equals("other")) {
			// A recycled view is handed back unchanged only when it is not a LinearLayout; any
			// other case inflates a fresh plain header.
			if ((convertView != null) && !(convertView instanceof LinearLayout)) return convertView;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.offline_maps_group, null);
			return convertView;
		}
		GroupViewHolder2 holder;
		// The holder is read from a recycled view only when it is not a RelativeLayout. A null or
		// RelativeLayout view gets a newly inflated titled header and a new holder in its tag.
		if ((convertView != null) && !(convertView instanceof RelativeLayout)) {
			holder = (GroupViewHolder2) convertView.getTag();
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.offline_maps_activity_list_group, null);
			holder = new GroupViewHolder2(this);
			// holder.title holds the map-count view and holder.desc holds the group-title view,
			// matching how the code below fills them.
			holder.title = (TextView) convertView
					.findViewById(R.id.offline_maps_group_map_num);
			holder.desc = (TextView) convertView
					.findViewById(R.id.offline_maps_group_title);
			holder.expandImg = (ImageView) convertView
					.findViewById(R.id.offline_maps_group_expand_img);
			convertView.setTag(holder);
		}
		// The arrow is set on every bind because a recycled header still shows the previous
		// group's expansion state.
		if (isExpanded) {
			holder.expandImg.setImageResource(R.drawable.up_arrow);
		} else {
			holder.expandImg.setImageResource(R.drawable.down_arrow);
		}
		holder.desc.setText(group.getTitle());
		// A group with 4 maps shows "Number of maps: 4".
		holder.title.setText("Number of maps: " + String.valueOf(getChildrenCount(groupPosition)));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder2 holder;
		final MapFile child = getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.offline_maps_activity_list_child, null);
			holder = new ChildViewHolder2(this);
			holder.info = (TextView) convertView.findViewById(R.id.offline_maps_child_info);
			holder.title = (TextView) convertView.findViewById(R.id.offline_maps_child_title);
			holder.update_info = (TextView) convertView.findViewById(R.id.offline_maps_child_update_info);
			holder.update = (ImageView) convertView.findViewById(R.id.offline_maps_child_btn_update);
			holder.progress = convertView.findViewById(R.id.offline_maps_child_layout_downloading);
			holder.progressInfo = (TextView) convertView.findViewById(R.id.offline_maps_child_downloading_percentage);
			holder.progressCancel = (ImageView) convertView.findViewById(R.id.offline_maps_child_downloading_cancel_btn);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder2) convertView.getTag();
		}
		// Every optional widget is hidden first because a recycled row keeps the previous map's
		// visibility, and each branch below turns on only what applies.
		holder.update_info.setVisibility(View.GONE);
		holder.update.setVisibility(View.GONE);
		holder.progress.setVisibility(View.GONE);
		holder.progressCancel.setVisibility(View.GONE);
		
		holder.title.setText(child.getTitle());
		holder.info.setText(child.getSize());
		
		// Order of precedence: a file on disk wins over the downloading state, and downloading
		// wins over having links. A row matching none of them shows only its title and size.
		if (MapUtils.mapFileExist(context, preferences, child.getFilename())) {
			// The update icon shows only when some version was downloaded (above 0) and it is
			// older than the current one. Downloaded 2 with current 3 shows it; downloaded 0 shows
			// nothing.
			if (child.getVersionDownloaded() > 0 && child.getVersionDownloaded() < child.getVersion()) {
				holder.update.setImageResource(R.drawable.update);
				holder.update.setVisibility(View.VISIBLE);
			}
		} else if (child.isDownloading()) {
			holder.progress.setVisibility(View.VISIBLE);
			holder.progressCancel.setVisibility(View.VISIBLE);
			// The percentage is taken only when both counts are positive, which also avoids
			// dividing by zero. For 1000 of 3000 bytes, 100000 / 3000 gives 33 after the int cast,
			// shown as "33%".
			if (child.getByteDownloaded() > 0 && child.getSizeByte() > 0) {
				holder.progressInfo.setText(String.valueOf((int) (child.getByteDownloaded() * 100 / child.getSizeByte())) + "%");
			} else {
				// Clears the text left over from a recycled row while the size or progress is
				// still unknown.
				holder.progressInfo.setText("");
			}
		} else if (child.getLinks() != null && child.getLinks().size() > 0) {
			// The same ImageView as the update icon is reused here, with the download image
			// instead.
			holder.update.setImageResource(R.drawable.download);
			holder.update.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
}
