package at.zenvebex.android.comparator;

import at.zenvebex.android.entity.ScreenDetailItem;

import java.util.Comparator;

/*
 * Sort a List<ScreenDetailItem> by field "Position"
 */
public class ScreenDetailItemSorter implements Comparator<ScreenDetailItem> {

	public int compare(ScreenDetailItem object1, ScreenDetailItem object2) {
	    // Comparing boxed values instead of subtracting positions cannot overflow at extreme int
	    // values.
	    return Integer.valueOf(object1.getPosition()).compareTo(object2.getPosition()); // Sort by position
	}

}
