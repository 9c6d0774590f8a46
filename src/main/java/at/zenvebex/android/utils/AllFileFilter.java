/*
 * Accepts folders whose names do not start with a dot and files ending in .kml, .kmz or .gpx, so a
 * file browser can walk folders while listing only track files.
 */
package at.zenvebex.android.utils;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter klasse zum filtern von typischen GPS-Track Datein.
 *
 */
public class AllFileFilter implements FileFilter {
    @SuppressLint("DefaultLocale")
    @Override
	public boolean accept(File file) {
        // The extension test uses the lowercased name, so "Route.GPX" is accepted.
        String lName = file.getName().toLowerCase();
		return ((file.isDirectory() && !file.getName().startsWith("."))
				|| (file.isFile() && (lName.endsWith(".kml") ||
                lName.endsWith(".kmz") || lName.endsWith(".gpx"))));
	}
}
