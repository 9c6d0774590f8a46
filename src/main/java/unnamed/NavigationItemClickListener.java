/*
 * Passes a tap on a navigation drawer row to the fragment's static selectItem, using only the row
 * position; the view and id are ignored.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import at.zenvebex.android.NavigationDrawerFragment;

public class NavigationItemClickListener implements AdapterView.OnItemClickListener {
	private final NavigationDrawerFragment fragment;

	public NavigationItemClickListener(NavigationDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NavigationDrawerFragment.selectItem(fragment, position);
	}
}
