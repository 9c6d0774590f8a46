package at.zenvebex.android.comparator;

import at.zenvebex.android.entity.ExtendedDataItem;

import java.util.Comparator;

/*
 * Sort a List<ExtendedDataItem> by name
 */
public class MetadataListSorter implements Comparator<ExtendedDataItem> {

	/**
	 * Comparison ignores case, so names differing only in case compare equal.
	 */
	public int compare(ExtendedDataItem object1, ExtendedDataItem object2) {
	    return object1.getName().compareToIgnoreCase(object2.getName()); // Sort by name
	}

}
