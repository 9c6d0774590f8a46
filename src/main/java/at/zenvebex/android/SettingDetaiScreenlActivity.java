/*
 * Lets the user choose which detail fields are shown and in what order. onCreate builds one item
 * from each index of four parallel resource arrays, reading that item's saved position and
 * visibility. It writes the positions back, sorts the items, and shows them in a drag-and-drop
 * list whose drag listener receives this activity. Clicking an item's checkbox flips its
 * visibility and saves it at once; getAdapter exposes the adapter to other classes.
 */
package at.zenvebex.android;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import at.zenvebex.android.adapters.DetailScreenListAdapter;
import at.zenvebex.android.comparator.ScreenDetailItemSorter;
import at.zenvebex.android.entity.ScreenDetailItem;
import at.zenvebex.dragndroplist.DragNDropListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.DragItemListener;

public class SettingDetaiScreenlActivity extends CoreActivity {

	private List<ScreenDetailItem> items = new ArrayList<ScreenDetailItem>();
	private DetailScreenListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_detail_screen_main);

		setTitle(getString(R.string.setting_category_display_content));

		// synchronize items array with preferences

		String[] detailDisplayKeys = getResources().getStringArray(R.array.setting_detail_drawble_ids);
		String[] detailPositionKeys = getResources().getStringArray(R.array.setting_detail_title_ids);
		String[] detailTitles = getResources().getStringArray(R.array.setting_detail_pref_item_display_ids);
		String[] detailSummaries = getResources().getStringArray(R.array.setting_detail_pref_item_position_ids);

		SharedPreferences.Editor edit = setting.edit();
		ScreenDetailItem lItem;
		// The four arrays are read at the same index, so a shorter array would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < detailDisplayKeys.length; i++) {
			// three items are hidden by default
			boolean defValue = !detailDisplayKeys[i].equals(getString(R.string.pref_detail_timestamp_display))
					&& !detailDisplayKeys[i].equals(getString(R.string.pref_detail_altitude_display))
					&& !detailDisplayKeys[i].equals(getString(R.string.pref_detail_rating_display))
					? true
					: false;

			// The position falls back to the array index, so with no saved values items keep
			// resource order.
			lItem = new ScreenDetailItem(detailDisplayKeys[i], detailPositionKeys[i], detailTitles[i],
					detailSummaries[i], setting.getInt(detailPositionKeys[i], i),
					setting.getBoolean(detailDisplayKeys[i], defValue));
			// Stores the position even when unchanged, so after the first launch every position
			// key exists in the preferences.
			edit.putInt(lItem.getPrefItemPostion(), lItem.getPosition());

			items.add(lItem);
		}
		edit.apply();

		Collections.sort(items, new ScreenDetailItemSorter());

		adapter = new DetailScreenListAdapter(this, items, R.id.drag_handle);
		DragNDropListView lv = (DragNDropListView) findViewById(R.id.setting_detail_item_list);
		lv.setDragNDropAdapter(adapter);
		lv.setOnItemDragNDropListener(new DragItemListener(this));

		initDrawler();
	}

	public void onDetailItemDisplayClick(View v) {
		// Views without a ScreenDetailItem tag are ignored.
		if (v == null || v.getTag() == null) {
			return;
		}

		ScreenDetailItem lItem = (ScreenDetailItem) v.getTag();
		lItem.setDisplay(!lItem.isDisplay());
		((ImageView) v).setImageResource(lItem.isDisplay() ? R.drawable.ic_checkbox : R.drawable.ic_checkbox_blank);

		// The new visibility is saved immediately under the item's display key.
		SharedPreferences.Editor edit = setting.edit();
		edit.putBoolean(lItem.getPrefItemDisplay(), lItem.isDisplay());
		edit.apply();
	}

	public void onBackButtonClick(View v) {
		finish();
	}

	public static DetailScreenListAdapter getAdapter(SettingDetaiScreenlActivity act) {
		return act.adapter;
	}
}
