/*
 * Accepts folders whose names do not start with a dot and files ending in .png, .jpg or .svg, so a
 * picker can walk folders while listing only image files.
 */
package at.zenvebex.android.utils;

import android.annotation.SuppressLint;

import java.io.File;
import java.io.FileFilter;

/**
 * Filter klasse zum filtern von typischen Grafik-Datein.
 */
public class IconsFileFilter implements FileFilter {
    @SuppressLint("DefaultLocale")
    @Override
    public boolean accept(File file) {
        // The extension test uses the lowercased name, so "Pin.PNG" is accepted.
        String lName = file.getName().toLowerCase();
        return ((file.isDirectory() && !file.getName().startsWith(".")) || (file.isFile() && (lName.endsWith(".png")
        || lName.endsWith(".jpg") || lName.endsWith(".svg"))));
    }
}
