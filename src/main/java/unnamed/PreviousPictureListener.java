/*
 * Looks up the activity's ViewPager by id on each click and steps it one page back.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import at.zenvebex.android.PictureViewerActivityAbstract;
import at.zenvebex.mapin.R;

/**
 * The gallery's back button: shows the picture before the current one.
 */
public class PreviousPictureListener implements View.OnClickListener {
	private final PictureViewerActivityAbstract activity;

	public PreviousPictureListener(PictureViewerActivityAbstract activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// On the first page the index becomes -1, which ViewPager clamps to 0, so the click
		// changes nothing.
		pager.setCurrentItem(pager.getCurrentItem() - 1);
	}
}
