/*
 * A FileFilter for folder browsers that shows only subfolders and map files.
 */
package at.zenvebex.android.utils;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

/**
 * This is a file filter which only shows .kml, .kmz files and directories
 */

public class KMLFileFilter implements FileFilter {

	@Override
	@SuppressLint("DefaultLocale")
	public boolean accept(File name) {
		// Lower-casing lets names like ROUTE.KMZ match, while the dot test on the original name
		// drops hidden folders such as .cache.
		String lname = name.getName().toLowerCase();
		return ((name.isDirectory() && !name.getName().startsWith(".")) || (name
				.isFile() && (lname.endsWith(".kml") || lname.endsWith(".kmz"))));
	}
}
