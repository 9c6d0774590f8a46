/*
 * Adds per-row work after the superclass builds each row. The row is tagged with the item's "uri"
 * entry, and when a uri exists a PictureLoadTask fills the media image. A "position/total" counter
 * is also written. The constructor sets the inherited thumbnailSize to 96 dp converted to pixels.
 */
package at.zenvebex.android.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import at.zenvebex.android.R;
import at.zenvebex.android.ui.TextViewPlus;
import at.zenvebex.android.utils.Utils;

import java.util.List;
import java.util.Map;

import unnamed.PictureLoadTask;

@SuppressWarnings("deprecation")
public class PictureListAdapter extends SimpleAdapterPicture {

    /**
     * The same list passed to the superclass, kept here for the uri lookup and the total count.
     */
    private final List<? extends Map<String, ?>> items;

	public PictureListAdapter(Context context,
                              List<? extends Map<String, ?>> items, String[] from, int[] to) {
		super(context, items, from, to);
        this.items = items;
        thumbnailSize = (int) Utils.dp2px(context, 96);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (view != null) {
			Object uri = null;
			// An item without a "uri" key gets a null tag and no picture load.
			if (items.get(position).containsKey("uri")) {
				uri = items.get(position).get("uri");
			}
			view.setTag(uri);
			ImageView imgView = (ImageView) view.findViewById(R.id.media_image);
			if (imgView != null && uri != null) {
				// The "uri" value must be a Uri, or this cast throws ClassCastException.
				PictureLoadTask loadTask = new PictureLoadTask(this, (Uri) uri, imgView);
				loadTask.execute();
			}
			TextViewPlus textViewPlus = (TextViewPlus) view.findViewById(R.id.media_image_counter);
			if (textViewPlus != null) {
				// Position 0 of 5 items shows "1/5".
				textViewPlus.setText(String.valueOf(position + 1) + "/" + String.valueOf(items.size()));
			}
		}
		return view;
	}
	
}
