/*
 * Lists map files in one row each, showing the title, the size and a radio button that mirrors the
 * file's selected flag. A file with a null id is drawn as an online entry, with an online icon in
 * place of the container, size and radio button. Each row's container carries the file id in its
 * tag.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import at.zenvebex.android.R;
import at.zenvebex.map.MapFile;

import java.util.List;

import unnamed.DownloadedViewHolder;

public class OfflineMapDownloadedAdapter extends ArrayAdapter<MapFile> {

	private final Context context;

	public OfflineMapDownloadedAdapter (Context context, List<MapFile> files) {
		super(context, R.layout.offline_maps_downloaded_list_item, files);
		this.context = context;
	}

	@Override
	public View getView(int prosition, View convertView, ViewGroup parent) {
		final MapFile mapFile = getItem(prosition);
		DownloadedViewHolder holder;
		// A new row is inflated and its widgets stored in a holder in its tag only when there is
		// no recycled view.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.offline_maps_downloaded_list_item, null);
			holder = new DownloadedViewHolder(this);
			holder.info = (TextView) convertView.findViewById(R.id.offline_maps_child_info);
			holder.title = (TextView) convertView.findViewById(R.id.offline_maps_child_title);
			holder.radioBtn = (RadioButton) convertView.findViewById(R.id.downloaded_radio_btn);
			holder.container = convertView.findViewById(R.id.downloaded_map);
			holder.onlineIcon = (ImageView) convertView.findViewById(R.id.downloaded_online_icon);
			convertView.setTag(holder);
		} else {
			holder = (DownloadedViewHolder) convertView.getTag();
		}
		
		// Both branches set all four visibilities, so a recycled row never keeps the previous
		// file's layout.
		if (mapFile.getId() == null) {
			holder.container.setVisibility(View.GONE);
			holder.info.setVisibility(View.GONE);
			holder.radioBtn.setVisibility(View.GONE);
			holder.onlineIcon.setVisibility(View.VISIBLE);
		} else {
			holder.container.setVisibility(View.VISIBLE);
			holder.info.setVisibility(View.VISIBLE);
			holder.radioBtn.setVisibility(View.VISIBLE);
			holder.onlineIcon.setVisibility(View.GONE);
		}
		
		// For the online entry this tag is null.
		holder.container.setTag(mapFile.getId());
		holder.title.setText(mapFile.getTitle());
		holder.info.setText(mapFile.getSize());
		
		// The checked state is set on every bind because recycled radio buttons keep their old
		// state.
		holder.radioBtn.setChecked(mapFile.isSelected());
		
		return convertView;
	}

}
