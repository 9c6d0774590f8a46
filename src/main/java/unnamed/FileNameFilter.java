/*
 * File filter that accepts plain files whose name ends in .kml in any letter case, so notes.KML
 * passes and directories never do.
 */
package unnamed;

import at.zenvebex.android.ui.CopyPlaceMarkToKMLFileDialog;

import java.io.File;
import java.io.FileFilter;

/**
 * Stored KML files that a placemark can be written into.
 */
public class FileNameFilter implements FileFilter {
    public FileNameFilter(CopyPlaceMarkToKMLFileDialog dialog) {
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".kml");
    }
}
