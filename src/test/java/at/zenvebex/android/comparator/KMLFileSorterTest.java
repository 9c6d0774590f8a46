/*
 * Sorts two files and one folder, given out of order, with KMLFileSorter. The expected order is
 * the folder first, then the files by name.
 */
package at.zenvebex.android.comparator;

import static org.junit.Assert.assertEquals;

import at.zenvebex.android.entity.KmlFile;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KMLFileSorterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void foldersComeFirstThenNamesIgnoringCase() throws Exception {
        // Given in the order b, A, folder, so the list does not start out sorted.
        File b = folder.newFile("b.kml");
        File a = folder.newFile("A.kmz");
        File dir = folder.newFolder("zeta");
        List<KmlFile> files = new ArrayList<KmlFile>(Arrays.asList(
                new KmlFile(b), new KmlFile(a), new KmlFile(dir)));

        Collections.sort(files, new KMLFileSorter());

        // The folder comes first although "zeta" would be last by name alone.
        assertEquals("zeta", files.get(0).getFilename());
        assertEquals("A.kmz", files.get(1).getFilename());
        assertEquals("b.kml", files.get(2).getFilename());
    }
}
