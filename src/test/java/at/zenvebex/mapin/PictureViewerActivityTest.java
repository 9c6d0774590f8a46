/*
 * Opens the picture viewer with two file URIs and a start index of 1. It checks that the previous
 * and next buttons move the ViewPager and stop at the first page. It also checks that a page
 * caption shows its one-based position over the count.
 */
package at.zenvebex.mapin;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PictureViewerActivityTest {

    @Test
    public void pagesThroughTheGivenPicturesFromTheGivenIndex() {
        ArrayList<String> uris = new ArrayList<String>();
        uris.add("file:///sdcard/first.jpg");
        uris.add("file:///sdcard/second.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureViewerActivity.class);
        intent.putStringArrayListExtra("IMAGE_URI", uris);
        intent.putExtra("IMAGE_INDEX", 1);

        PictureViewerActivity activity = Robolectric.buildActivity(PictureViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        activity.findViewById(R.id.prev_button).performClick();
        assertEquals(0, pager.getCurrentItem());
        // A second previous press at page 0 leaves the pager at 0, so paging stops at the first
        // picture.
        activity.findViewById(R.id.prev_button).performClick();
        assertEquals(0, pager.getCurrentItem());
        activity.findViewById(R.id.next_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Gets the fragment for index 1 through the adapter; its caption 2/2 is the index plus one
        // over the two URIs.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 1);
        TextView caption = (TextView) page.getView().findViewById(R.id.captionBottom);
        assertEquals("2/2", caption.getText().toString());
    }
}
