/*
 * Forward button of the picture viewer, acting directly on its ViewPager.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.view.View;

import at.zenvebex.android.PictureViewerActivityAbstract;

/**
 * The gallery's forward button: shows the picture after the current one.
 */
public class NextPictureListener implements View.OnClickListener {
	private final ViewPager pager;

	public NextPictureListener(PictureViewerActivityAbstract activity, ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void onClick(View v) {
		// Past the last page ViewPager clamps the index, so on the final picture the click has no
		// effect.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
	}
}
