/*
 * Checks how DetailScreenListAdapter keeps drag-and-drop moves: each drop shifts the rows between
 * the two positions, getPosition gives for each shown row the index of its item in the original
 * list, and after notifyDataSetChanged getItem follows the list's own order again.
 */
package at.zenvebex.android.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import at.zenvebex.android.entity.ScreenDetailItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenListAdapterTest {

    @Test
    public void droppedRowsMoveAndTheRestShiftUntilTheDataChanges() {
        List<ScreenDetailItem> items = new ArrayList<ScreenDetailItem>();
        for (String title : new String[] { "a", "b", "c", "d" }) {
            items.add(new ScreenDetailItem("show_" + title, "pos_" + title, title, null, 0, true));
        }
        DetailScreenListAdapter adapter = new DetailScreenListAdapter(RuntimeEnvironment.getApplication(), items, 0);

        // Traced from a b c d: moving 0 to 2 gives b c a d, then moving 3 to 1 gives b d c a,
        // hence positions 1 3 2 0 and d at row 1; after the data change row 1 is b again.
        adapter.onItemDrop(null, null, 0, 2, 0);
        adapter.onItemDrop(null, null, 3, 1, 0);

        assertArrayEquals(new int[] { 1, 3, 2, 0 }, adapter.getPosition());
        assertEquals("d", adapter.getItem(1).getTitle());
        adapter.notifyDataSetChanged();
        assertEquals("b", adapter.getItem(1).getTitle());
    }
}
