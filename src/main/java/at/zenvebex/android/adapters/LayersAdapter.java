/*
 * Feeds an expandable list of WMS layer groups, each with its WMS layers as children, from a
 * LinkedHashMap the caller passes in. Group positions come from a list snapshot of the map's keys,
 * taken in the map's iteration order, while children are looked up in the map on each call.
 * Changes to the map's keys therefore reach group positions only after notifyDataSetChanged
 * rebuilds the snapshot. Group rows show title, optional abstract, an expand indicator and a
 * display toggle; child rows show title, optional abstract and a checkbox.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayer;
import at.zenvebex.mapin.nativemodules.parser.mapext.WMSLayerGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import unnamed.ChildViewHolder;
import unnamed.GroupViewHolder;

public class LayersAdapter extends BaseExpandableListAdapter {
    private final Context context;
    /**
     * Stored by reference, so edits the caller makes to this map or its lists are read here
     * directly.
     */
    private LinkedHashMap<WMSLayerGroup, List<WMSLayer>> groupChildren;
    /**
     * Positions index this list; it must be rebuilt whenever keys are added or removed, or counts
     * and lookups use stale positions.
     */
    private List<WMSLayerGroup> groups;

    public LayersAdapter(Context context, LinkedHashMap<WMSLayerGroup, List<WMSLayer>> items) {
        this.context = context;
        this.groupChildren = items;
        groups = new ArrayList<>(groupChildren.keySet());
    }

    /**
     * Rebuilding before calling super means observers notified there already get the new group
     * list when they query counts.
     */
    public void notifyDataSetChanged() {
        groups = new ArrayList<>(groupChildren.keySet());

        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null group or one with no entry in the map; an out-of-range position
        // still throws from the list lookup.
        if (getGroup(groupPosition) != null) {
            if (groupChildren.containsKey(getGroup(groupPosition))) {
                return groupChildren.get(groups.get(groupPosition)).size();
            }
            else {
                return 0;
            }
        }
        else {
            return 0;
        }
    }

    @Override
    public WMSLayerGroup getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public WMSLayer getChild(int groupPosition, int childPosition) {
        // Requires that the group has an entry in the map; there is no zero-size fallback here as
        // in getChildrenCount.
        return groupChildren.get(groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        WMSLayerGroup group = getGroup(groupPosition);
        // A recycled view that is a RelativeLayout is not reused; a group layout is inflated fresh
        // instead, and only other recycled views have their tag read as a GroupViewHolder.
        if (convertView == null || convertView instanceof RelativeLayout) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wms_layer_group, null);

            holder = new GroupViewHolder(this);
            holder.description = (TextView) convertView.findViewById(R.id.wms_layer_abstract);
            holder.title = (TextView) convertView.findViewById(R.id.wms_layer_title);
            holder.expand = (ImageView) convertView.findViewById(R.id.image_expanded);
            holder.display = (ImageView) convertView.findViewById(R.id.layer_enabled);

            convertView.setTag(holder);
        }
        else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        if (isExpanded) {
            holder.expand.setImageResource(R.drawable.ic_action_navigation_expand);
        }
        else {
            holder.expand.setImageResource(R.drawable.ic_action_navigation_collapse);
        }

        holder.title.setText(group.getLayerTitle());
        // A null abstract hides the line; an empty one still shows it, whereas child rows also
        // hide empty abstracts.
        if (group.getLayerAbstract() != null) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(group.getLayerAbstract());
        }
        else {
            holder.description.setVisibility(View.GONE);
        }
        // Set on each bind, since the recycled row keeps the toggle image from its previous group.
        if (group.isDisplay()) {
            holder.display.setImageResource(R.drawable.ic_toggle_check);
        }
        else {
            holder.display.setImageResource(R.drawable.ic_toggle_uncheck);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        WMSLayer child = getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.wms_layer, null);

            holder = new ChildViewHolder(this);
            holder.description = (TextView) convertView.findViewById(R.id.wms_child_abstract);
            holder.title = (TextView) convertView.findViewById(R.id.wms_child_title);
            holder.display = (ImageView) convertView.findViewById(R.id.wms_child_enabled);
            convertView.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.title.setText(child.getLayerTitle());
        // Both null and empty abstracts hide the description, so no blank line is left under the
        // title.
        if (child.getLayerAbstract() != null && !child.getLayerAbstract().equals("")) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(child.getLayerAbstract());
        }
        else {
            holder.description.setVisibility(View.GONE);
        }
        if (child.isDisplay()) {
            holder.display.setImageResource(R.drawable.ic_checkbox);
        }
        else {
            holder.display.setImageResource(R.drawable.ic_checkbox_blank);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child reports as selectable, so the list delivers child clicks for all layers.
        return true;
    }


}
