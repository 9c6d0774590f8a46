/*
 * Orders KmlFile entries so that directories come before everything else and entries of the same
 * kind sort by filename ignoring case, so a folder "zeta" precedes a file "alpha".
 */
package at.zenvebex.android.comparator;

import at.zenvebex.android.entity.KmlFile;

import java.util.Comparator;

/*
 * Sort a List<KMLFile> 
 */
public class KMLFileSorter implements Comparator<KmlFile> {

	public int compare(KmlFile o1, KmlFile o2) {
	    if (o1.isDirectory()) {
	    	if (o2.isFile()) {
	    		return -1;
	    	} else {
	    		return o1.getFilename().compareToIgnoreCase(o2.getFilename()); // Sort by name
	    	}
	    } else {
	    	if (o2.isDirectory()) {
	    		return 1;
	    	} else {
	    		return o1.getFilename().compareToIgnoreCase(o2.getFilename()); // Sort by name
	    	}
	    }
	}

}
