/*
 * Builds one ImagePageFragment per URI of the activity's image list, with a caption of the 1-based
 * position over the total. FragmentStatePagerAdapter asks for pages on demand through getItem.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import at.zenvebex.android.PictureViewerActivityAbstract;
import at.zenvebex.android.fragments.ImagePageFragment;

/**
 * One page per picture of the gallery; the caption tells which picture of how many it is.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {
	private final PictureViewerActivityAbstract activity;

	public ImagePagerAdapter(PictureViewerActivityAbstract activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return PictureViewerActivityAbstract.getImageUris(activity).size();
	}

	@Override
	public Fragment getItem(int position) {
		// Example: position 2 of five pictures gives the caption "3/5".
		return ImagePageFragment.newInstance(PictureViewerActivityAbstract.getImageUris(activity).get(position),
				(position + 1) + "/" + getCount());
	}
}
